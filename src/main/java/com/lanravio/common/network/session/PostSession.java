/*
 * Logs in against the auth endpoint and keeps the returned token. login stores the environment
 * flag in the preferences file, initializes endpoints, and posts email, password and realm to
 * sessions. parseJsonFromServer saves the token both in the inherited authorizationToken field and
 * in preferences. responseUnauthorized clears the stored session settings before reporting the
 * error through connectionError.
 */
package com.lanravio.common.network.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.Webservice;

import cz.msebera.android.httpclient.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSession extends Webservice<String> {

    public static String login(String email, String password, String backendType, boolean endpoint) throws CommonKindieException {
        try {
            SharedPreferences preferences = LanraVioApp.getApp().getSharedPreferences("preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            // The flag is written and committed before initEndPointsIfNeeded runs, so it is
            // already stored when endpoints are set up.
            preferencesEditor.putBoolean("environmnent", endpoint);
            preferencesEditor.commit();

            initEndPointsIfNeeded();

            PostSession senderClient = new PostSession();
            JSONObject json = new JSONObject();
            json.put("email", email);
            json.put("password", password);
            json.put("realm", backendType);
            return senderClient.postObjects("sessions", json, authEndpoint);
        }catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }

    @Override
    protected void responseUnauthorized(HttpResponse response) throws LanraVioNetworkException {
        clearSessionSettings();
        connectionError(response, true, true);
    }

    @Override
    public String parseJsonFromServer(JSONObject json) throws JSONException {
        // If token is absent, getString throws before anything is stored in the field or in
        // preferences.
        String token = json.getString("token");
        authorizationToken = token;

        SharedPreferences preferences = LanraVioApp.getApp().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("authorizationToken", authorizationToken);
        // commit writes synchronously, so the token is persisted before it is returned to login's
        // caller.
        preferencesEditor.commit();
        return token;
    }

}
