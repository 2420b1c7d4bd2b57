/*
 * Logs out by deleting sessions/current on the auth endpoint, then clearing the locally stored
 * session settings.
 */
package com.lanravio.common.network.session;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteSession extends Webservice<Void> {

    public static void logout() throws CommonKindieException {
        DeleteSession senderClient = new DeleteSession();
        initEndPointsIfNeeded();
        senderClient.deleteObjects("sessions/current",authEndpoint);
        // Local settings are cleared only if deleteObjects returns without throwing.
        clearSessionSettings();
    }

    @Override
    public Void parseJsonFromServer(JSONObject json) throws JSONException {
        return null;
    }

}
