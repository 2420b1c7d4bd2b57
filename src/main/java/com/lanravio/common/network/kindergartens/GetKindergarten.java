/*
 * Fetches one kindergarten by numeric id: the static getKindergarten requests kindergartens/<id>
 * through the Webservice base, and parseJsonFromServer converts the returned JSON object with
 * KindergartenParser.
 */
package com.lanravio.common.network.kindergartens;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Kindergarten;

import org.json.JSONException;
import org.json.JSONObject;

public class GetKindergarten extends Webservice<Kindergarten> {

    public static Kindergarten getKindergarten(int id) throws CommonKindieException {
        // A new client is built for each call; for id 7 the path is kindergartens/7.
        GetKindergarten senderClient = new GetKindergarten();
        return senderClient.getObjects("kindergartens/" + id);
    }


    @Override
    public Kindergarten parseJsonFromServer(JSONObject json) throws JSONException {
        return KindergartenParser.parseKindergarten(json);
    }

}
