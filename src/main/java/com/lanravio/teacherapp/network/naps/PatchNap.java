/*
 * Ends a child's nap. endNap wraps one entry, holding the child id and the action END_ACTIVE, in a
 * patchNaps array and sends it as a PATCH to naps. It keeps no data from the reply.
 */
package com.lanravio.teacherapp.network.naps;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Child;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchNap extends Webservice<Void> {

    /**
     * End nap
     * @param child Child
     * @throws CommonKindieException Incorrect parsing
     */
    public static void endNap(Child child) throws CommonKindieException {
        PatchNap patchNap = new PatchNap();

        JSONObject post = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("child", child.getId());
            jsonObject.put("action", "END_ACTIVE");
            jsonArray.put(jsonObject);
            post.put("patchNaps", jsonArray);
        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }
        // The path is passed first here, while the temporary-group patch passes the body first.
        // The returned value is discarded, since parseJsonFromServer always yields null.
        patchNap.patchObjects("naps", post);
    }

    @Override
    public Void parseJsonFromServer(JSONObject json) throws JSONException {
        // no message from server in response
        return null;
    }
}
