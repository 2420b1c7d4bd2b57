/*
 * Builds an ActivityRes from one JSON object, with child, date and category required, and
 * categoryName and text optional.
 */
package com.lanravio.common.network.daily.parser;

import com.lanravio.common.pojo.ActivityRes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one daily-report activity: child, date, created, category, categoryName, text.
 */
public class ActivityParser {

    public static ActivityRes parserActivityItem(JSONObject json) throws JSONException {
        // child is read with getInt, so it must fit an int. created goes through
        // GeneralParser.optString, while categoryName and text default to an empty string when
        // missing.
        ActivityRes activity = new ActivityRes(json.getInt("child"),
                GeneralParser.parseDate(json.getString("date")),
                GeneralParser.parseDateTime(GeneralParser.optString(json, "created")),
                json.getLong("category"),
                json.optString("categoryName", ""),
                json.optString("text", ""));
        // Marked as existing on the server, since it was read from a server answer.
        activity.setExistsOnServer(true);
        return activity;
    }
}
