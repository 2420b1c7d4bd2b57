/*
 * Fetches one child's profile from the children/{id}/profile path and hands the whole root object
 * to ChildJsonParser.parseProfile.
 */
package com.lanravio.common.network.children;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.ChildProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChildProfile extends Webservice<ChildProfile> {

    public static ChildProfile getChild(long childId) throws CommonKindieException {
        return new GetChildProfile().getObjects("children/" + childId + "/profile");
    }

    @Override
    public ChildProfile parseJsonFromServer(JSONObject root) throws JSONException {
        return ChildJsonParser.parseProfile(root);
    }
}
