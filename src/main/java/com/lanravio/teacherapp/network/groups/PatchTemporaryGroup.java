/*
 * Changes a child's temporary group by sending a PATCH body holding the child id and the group id
 * to the child's own temporary-group URL, then returns the self link read from the reply.
 * changeGroup builds the body and makes the request, and parseJsonFromServer turns a reply object
 * into that link.
 */
package com.lanravio.teacherapp.network.groups;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Child;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchTemporaryGroup extends Webservice<String> {

    /**
     * @param child Child
     * @param groupId New child's group id
     * @return Url
     * @throws CommonKindieException Request failed
     */
    public static String changeGroup(Child child, long groupId) throws CommonKindieException {
        PatchTemporaryGroup patchTemporaryGroup = new PatchTemporaryGroup();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("child", child.getId());
            jsonObject.put("group", groupId);
        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }

        // The target is the URL the child carries rather than a fixed path; the body is passed
        // first and the URL second.
        return patchTemporaryGroup.patchObjects(jsonObject, child.getTemporaryGroupUrl());
    }

    @Override
    public String parseJsonFromServer(JSONObject json) throws JSONException {
        String selfUrl = json.getJSONObject("links").getString("self");
        return selfUrl;
    }
}
