package com.lanravio.common.network.daily.parser;

import com.lanravio.common.pojo.ActivityCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one activity category: id and name.
 */
public class ActivityCategoryDRParser {

    public static ActivityCategory parseCategory(JSONObject json) throws JSONException {
        return new ActivityCategory(json.getLong("id"), json.getString("name"));
    }
}
