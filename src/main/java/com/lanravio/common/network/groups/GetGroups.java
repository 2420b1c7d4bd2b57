/*
 * Fetches the kindergarten's groups and maps each element of the reply's groups array onto a
 * Group. The flag only changes the request path.
 */
package com.lanravio.common.network.groups;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the groups of the kindergarten from the "groups" array; with teacherGroups the server is
 * asked for the groups teachers can be put in.
 */
public class GetGroups extends Webservice<List<Group>> {

    public static List<Group> getGroups(boolean teacherGroups) throws CommonKindieException {
        // true adds the teacherGroups=true query; false asks for the plain groups list.
        return new GetGroups().getObjects(teacherGroups ? "groups?teacherGroups=true" : "groups");
    }

    @Override
    public List<Group> parseJsonFromServer(JSONObject json) throws JSONException {
        List<Group> groups = new ArrayList<>();
        // groups is required: a reply without it throws JSONException, and so does an element
        // missing id or name.
        JSONArray jsonGroups = json.getJSONArray("groups");
        for (int i = 0; i < jsonGroups.length(); i++) {
            JSONObject jsonGroup = jsonGroups.getJSONObject(i);
            Group group = new Group();
            group.setId(jsonGroup.getLong("id"));
            group.setName(jsonGroup.getString("name"));
            // A group without dailyReportEnabled counts as enabled.
            group.setDailyReportEnabled(jsonGroup.optBoolean("dailyReportEnabled", true));
            groups.add(group);
        }
        return groups;
    }
}
