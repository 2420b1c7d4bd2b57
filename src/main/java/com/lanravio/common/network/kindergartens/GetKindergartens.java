/*
 * Loads the list of all kindergartens. getKindergartens requests the kindergartens path, and
 * parseJsonFromServer reads the kindergartens array from the response object. It hands each
 * element to KindergartenParser and keeps the array order.
 */
package com.lanravio.common.network.kindergartens;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Kindergarten;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKindergartens extends Webservice<List<Kindergarten>> {

    public static List<Kindergarten> getKindergartens() throws CommonKindieException {
        GetKindergartens senderClient = new GetKindergartens();
        return senderClient.getObjects("kindergartens");
    }

    @Override
    public List<Kindergarten> parseJsonFromServer(JSONObject json) throws JSONException {
        List<Kindergarten> parsedKindergarten = new ArrayList<Kindergarten>();
        // getJSONArray throws JSONException when the key is missing. An empty array yields an
        // empty list rather than null.
        JSONArray jsonKindergarten = json.getJSONArray("kindergartens");
        for(int i=0; i< jsonKindergarten.length(); i++) {
            JSONObject innerObject = jsonKindergarten.getJSONObject(i);
            parsedKindergarten.add(KindergartenParser.parseKindergarten(innerObject));
        }
        return parsedKindergarten;
    }

}
