/*
 * Deletes one emergency conversation by id with the inherited deleteObjectsV2 on
 * conversations/emergency/{id}. parseJsonFromServer ignores any body and returns null, so callers
 * get no data back.
 */
package com.lanravio.common.network.emergency;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteEmergency extends Webservice<Void> {

    public static Void deleteEmergency(int emergencyId) throws CommonKindieException {
        return new DeleteEmergency().deleteObjectsV2("conversations/emergency/"+emergencyId);
    }

    @Override
    public Void parseJsonFromServer(JSONObject json) throws JSONException {
        return null;
    }
}
