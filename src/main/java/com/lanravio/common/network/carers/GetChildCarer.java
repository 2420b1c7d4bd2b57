/*
 * Fetches the carers of one child and parses each entry of the childCarers array with
 * CarerParser.parseCarer, returning them in response order.
 */
package com.lanravio.common.network.carers;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.ChildCarer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChildCarer extends Webservice<List<ChildCarer>> {

    public static List<ChildCarer> getCarers(long childId) throws CommonKindieException {
        return new GetChildCarer().getObjects("children/" + childId + "/carers");
    }

    @Override
    public List<ChildCarer> parseJsonFromServer(JSONObject root) throws JSONException {
        List<ChildCarer> childCarers = new ArrayList<>();

        JSONArray array = root.getJSONArray("childCarers");
        for (int index = 0; index < array.length(); index++) {
            // The cast throws ClassCastException, not JSONException, if an element is not a JSON
            // object.
            childCarers.add(CarerParser.parseCarer((JSONObject) array.get(index)));
        }
        return childCarers;
    }
}
