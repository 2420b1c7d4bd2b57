/*
 * Builds a Place from one JSON object; it serves both the list fetch and the create response.
 */
package com.lanravio.common.network.places;

import com.lanravio.common.pojo.Place;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceParser {

    private PlaceParser() { }

    public static Place parserPlace(JSONObject js) throws JSONException {
        Place place = new Place();
        place.setAddress(js.getString("address"));
        place.setName(js.getString("name"));
        place.setId(js.getInt("id"));
        place.setType(js.getString("type"));
        // Unlike the required fields above, date is read with optString and does not throw when it
        // is absent.
        place.setValidityDate(js.optString("date"));
        return place;
    }
}
