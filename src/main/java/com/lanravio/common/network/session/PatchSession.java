/*
 * Sends partial updates to the current session on the auth endpoint. Each of the three static
 * methods builds a one-field JSON body, makes sure endpoints are set up, and passes the body to
 * patchObjects for sessions/current. JSON errors are rethrown as CommonKindieException.
 */
package com.lanravio.common.network.session;

import android.util.Log;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchSession extends Webservice<Void> {

    public static void patchKindergarden() throws CommonKindieException {
        try {
            PatchSession senderClient = new PatchSession();
            JSONObject json = new JSONObject();
            // JSONObject.NULL makes org.json write an explicit null for kindergarten; putting a
            // Java null would remove the key instead.
            json.put("kindergarten", JSONObject.NULL);
            Log.d(PatchSession.class.getSimpleName(), "patchKindergarden: "+json);
            initEndPointsIfNeeded();
            senderClient.patchObjects("sessions/current", json, authEndpoint);
        }catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }

    public static Void patchStarflightUuid(String firebaseUuid) throws CommonKindieException {
        try {
            PatchSession senderClient = new PatchSession();
            JSONObject json = new JSONObject();
            json.put("firebaseToken", firebaseUuid);
            initEndPointsIfNeeded();
            // Unlike the other two methods, this one returns the result of patchObjects. Because
            // that result is typed Void, it can only be null.
            return senderClient.patchObjects("sessions/current", json, authEndpoint);
        }catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }

    public static void invalidateSessions(String invalidateType) throws CommonKindieException {
        try {
            PatchSession senderClient = new PatchSession();
            JSONObject json = new JSONObject();
            // The caller picks the field name, which is set to true; for invalidateType "x" the
            // body is {"x":true}.
            json.put(invalidateType, true);
            initEndPointsIfNeeded();
            senderClient.patchObjects("sessions/current", json, authEndpoint);
        }catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }



    @Override
    public Void parseJsonFromServer(JSONObject json) throws JSONException {
        return null;
    }
}
