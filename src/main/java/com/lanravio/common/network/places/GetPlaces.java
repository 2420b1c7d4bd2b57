/*
 * Fetches all places. getPlaces requests the places path, and parseJsonFromServer maps each
 * element of the places array to a Place through PlaceParser, in array order.
 */
package com.lanravio.common.network.places;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Place;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlaces extends Webservice<List<Place>> {

    public static List<Place> getPlaces() throws CommonKindieException {
        GetPlaces senderClient = new GetPlaces();
        return senderClient.getObjects("places");
    }

    @Override
    public List<Place> parseJsonFromServer(JSONObject json) throws JSONException {
        List<Place> placeList = new ArrayList<>();
        // A missing places key throws JSONException, and an empty array yields an empty list.
        JSONArray jsonArray = json.getJSONArray("places");
        for (int i=0; i<jsonArray.length(); i++) {
            placeList.add(PlaceParser.parserPlace(jsonArray.getJSONObject(i)));
        }
        return placeList;
    }
}
