/*
 * Creates a temporary group assignment for a child by POSTing the child id and the group id to
 * children/temporary-groups, and returns the self link of the created record. changeGroup builds
 * the body. responseCreated reads the body of a created reply, parses it and hands it to
 * parseJsonFromServer, which pulls out links.self.
 */
package com.lanravio.teacherapp.network.groups;

import android.util.Log;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Child;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostTemporaryGroup extends Webservice<String> {

    private static final String TAG = PostTemporaryGroup.class.getSimpleName();
    /**
     * Post temporary group
     * @param child Child
     * @param groupId Group id
     * @return Url
     * @throws CommonKindieException
     */
    public static String changeGroup (Child child, long groupId) throws CommonKindieException {
        PostTemporaryGroup postTemporaryGroup = new PostTemporaryGroup();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("child", child.getId());
            jsonObject.put("group", groupId);
        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }

        return postTemporaryGroup.postObjects("children/temporary-groups", jsonObject);
    }

    @Override
    public String parseJsonFromServer(JSONObject json) throws JSONException {
        String selfUrl = json.getJSONObject("links").getString("self");
        return selfUrl;
    }

    /**
     * An empty body gives null. Any failure while parsing, such as invalid JSON or a missing links
     * object, is logged and also gives null instead of propagating. An IOException from reading
     * the entity is thrown to the caller.
     */
    @Override
    protected String responseCreated(HttpResponse response) throws IOException {
        String response_text = EntityUtils.toString(response.getEntity());

        if (response_text != null && response_text.length() > 0) {

            try {
                JSONObject json_data = new JSONObject(response_text);

                final String parsedData = parseJsonFromServer(json_data);

                return parsedData;
            } catch (Exception e) {
                Log.e(TAG, "responseCreated: ", e);
            }
        }
        return null;
    }
}
