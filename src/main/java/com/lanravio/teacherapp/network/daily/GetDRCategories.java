/*
 * Loads the fixed list of daily-report activity categories, which takes no child or date, and maps
 * each element of the response array to an ActivityCategory through ActivityCategoryDRParser.
 */
package com.lanravio.teacherapp.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.ActivityCategoryDRParser;
import com.lanravio.common.pojo.ActivityCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDRCategories extends Webservice<List<ActivityCategory> > {
    public static List<ActivityCategory> getCategoryRes() throws CommonKindieException {
        GetDRCategories requestGroup = new GetDRCategories();
        // The path has no parameters, so repeated calls request the same resource.
        return requestGroup.getObjects("daily-report/activity-categories");
    }

    @Override
    public List<ActivityCategory> parseJsonFromServer(JSONObject jsonResult) throws JSONException {

        List<ActivityCategory> categories = new ArrayList<>();
        // A response without this key throws JSONException; an empty array gives an empty list,
        // not null.
        JSONArray jsonArray = jsonResult.getJSONArray("dailyReportActivityCategories");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            categories.add(ActivityCategoryDRParser.parseCategory(json));
        }
        return categories;
    }
}
