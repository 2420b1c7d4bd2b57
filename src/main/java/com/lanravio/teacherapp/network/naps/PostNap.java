/*
 * Starts a nap for a child by POSTing to naps a body whose naps array holds a single entry with
 * only the child id. No data from the reply is kept, as parseJsonFromServer returns null.
 */
package com.lanravio.teacherapp.network.naps;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Child;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostNap extends Webservice<Void> {

    /**
     * Start nap
     * @param child Child
     * @throws CommonKindieException Incorrect parsing
     */
    public static void startNap(Child child) throws CommonKindieException {
        PostNap postNap = new PostNap();

        JSONObject post = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("child", child.getId());
            // The body takes an array, so a single child is still sent as a one-element list, for
            // example {"naps":[{"child":5}]}.
            jsonArray.put(jsonObject);
            post.put("naps", jsonArray);
        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }
        postNap.postObjects("naps", post);
    }

    @Override
    public Void parseJsonFromServer(JSONObject json) throws JSONException {
        // no message from server in response
        return null;
    }
}
