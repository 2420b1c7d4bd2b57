/*
 * Turns one category JSON object into an ActivityCategory; both id and name are required.
 */
package com.lanravio.common.network.daily.parser;

import com.lanravio.common.pojo.ActivityCategory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one activity category: id and name.
 */
public class ActivityCategoryDRParser {

    public static ActivityCategory parseCategory(JSONObject json) throws JSONException {
        ActivityCategory category = new ActivityCategory();
        // getLong and getString throw JSONException on a missing key, so {"id": 3} fails on name.
        category.setId(json.getLong("id"));
        category.setName(json.getString("name"));
        return category;
    }
}
