/*
 * Fetches the open emergency messages and turns the reply's emergencies array into a list with
 * Gson.
 */
package com.lanravio.common.network.emergency;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.emergency.Emergency;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the open emergency messages ({id, text}) that DeleteEmergency later removes one by one.
 */
public class GetEmergency extends Webservice<List<Emergency>> {

    public static List<Emergency> getEmergency() throws CommonKindieException {
        return new GetEmergency().getObjectsV2("conversations/emergency");
    }

    @Override
    public List<Emergency> parseJsonFromServer(JSONObject json) throws JSONException {
        // A reply without an emergencies key gives an empty list instead of throwing
        // JSONException.
        if (!json.has("emergencies")) {
            return new ArrayList<>();
        }
        // The TypeToken gives Gson the List<Emergency> element type, which erasure would otherwise
        // drop.
        return new Gson().fromJson(json.getJSONArray("emergencies").toString(),
                new TypeToken<List<Emergency>>() { }.getType());
    }
}
