/*
 * Fetches the list of children and builds a Child for each element of the root's children array
 * through ChildJsonParser.parseChild, keeping server order.
 */
package com.lanravio.common.network.children;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Child;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChildren extends Webservice<List<Child>> {

    public static List<Child> getChildren() throws CommonKindieException {
        return new GetChildren().getObjects("children");
    }

    @Override
    public List<Child> parseJsonFromServer(JSONObject root) throws JSONException {
        List<Child> children = new ArrayList<Child>();

        // A missing children array or one malformed element throws JSONException, so no partial
        // list is returned.
        JSONArray childrenArray = root.getJSONArray("children");
        for (int i = 0; i < childrenArray.length(); i++) {
            JSONObject objChild = childrenArray.getJSONObject(i);
            children.add(ChildJsonParser.parseChild(objChild));
        }

        return children;
    }
}
