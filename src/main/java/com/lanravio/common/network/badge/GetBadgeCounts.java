/*
 * Reads unread counters for either the carer or the teacher role from the unread-counter
 * endpoints. The whole response object is mapped to a BadgeCount with Gson, and each static call
 * uses a fresh service instance.
 */
package com.lanravio.common.network.badge;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.badge.BadgeCount;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBadgeCounts extends Webservice<BadgeCount> {

    public static BadgeCount getBadgeCarer() throws CommonKindieException {
        GetBadgeCounts gbc = new GetBadgeCounts();
        return gbc.getObjects("unread-counter/carer/");
    }

    public static BadgeCount getBadgeTeacher() throws CommonKindieException {
        GetBadgeCounts gbc = new GetBadgeCounts();
        return gbc.getObjects("unread-counter/teacher/");
    }

    @Override
    public BadgeCount parseJsonFromServer(JSONObject input) throws JSONException {
        Gson gson = new Gson();
        return gson.fromJson(input.toString(), BadgeCount.class);
    }
}
