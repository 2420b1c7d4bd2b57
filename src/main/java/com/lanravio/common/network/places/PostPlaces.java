/*
 * Creates a place on the server from a name and address, always with type NORMAL, and parses the
 * created place from the reply with PlaceParser.
 */
package com.lanravio.common.network.places;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Place;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPlaces extends Webservice<Place> {

    public static Place createTemporaryPlace(String name, String address) throws CommonKindieException {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("address", address);
            json.put("type", "NORMAL");
            PostPlaces senderClient = new PostPlaces();
            // The body goes to the same places path that GetPlaces reads. A JSONException while
            // building it is wrapped in CommonKindieException.
            return senderClient.postObjects("places", json);
        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }
    }

    @Override
    public Place parseJsonFromServer(JSONObject json) throws JSONException {
        return PlaceParser.parserPlace(json);
    }
}
