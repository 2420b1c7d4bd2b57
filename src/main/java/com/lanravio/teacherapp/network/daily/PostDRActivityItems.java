/*
 * Sends a batch of activity entries for several children in one POST and returns the entries the
 * server sends back. createItems turns each ActivityRes into a JSON object, wraps the array under
 * one key, and posts it. parseJsonFromServer reads the reply array under that same key with
 * ActivityParser.
 */
package com.lanravio.teacherapp.network.daily;

import android.util.Log;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.ActivityParser;
import com.lanravio.common.pojo.ActivityRes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDRActivityItems extends Webservice<List<ActivityRes> > {
    /**
     * Used as the log tag so these messages can be filtered by class name.
     */
    private static final String TAG = PostDRActivityItems.class.getSimpleName();

    /**
     * A null list throws NullPointerException; an empty list still posts an object holding an
     * empty array.
     */
    public static List<ActivityRes> createItems(List<ActivityRes> activities) throws CommonKindieException {
        PostDRActivityItems createActivityItems = new PostDRActivityItems();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < activities.size(); i++) {
                JSONObject activityJSON = new JSONObject();
                activityJSON.put("child", activities.get(i).getChild());
                // A null date throws NullPointerException here, which the JSONException handler
                // below does not catch.
                activityJSON.put("date", activities.get(i).getDate().toString("yyyy-MM-dd"));
                activityJSON.put("category", activities.get(i).getCategory());
                activityJSON.put("text", activities.get(i).getText());
                jsonArray.put(activityJSON);
            }
            JSONObject jsonForRequest = new JSONObject();
            // The wrapper key is the same one parseJsonFromServer reads back from the reply.
            jsonForRequest.put("dailyReportActivities", jsonArray);
            Log.i(TAG, "createItems: " + jsonForRequest);
            return createActivityItems.postObjects("daily-report/activities-for-group", jsonForRequest);

        } catch (JSONException ex) {
            // JSON building errors are wrapped so that callers only deal with the request's own
            // checked exception.
            throw new CommonKindieException(ex);
        }
    }

    @Override
    public List<ActivityRes> parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        List<ActivityRes> list = new ArrayList<>();
        // The reply is expected to mirror the request shape, an array under dailyReportActivities,
        // and a missing key throws JSONException.
        JSONArray jsonArray = jsonObject.getJSONArray("dailyReportActivities");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonSingleActivity = jsonArray.getJSONObject(i);
            list.add(ActivityParser.parserActivityItem(jsonSingleActivity));
        }
        return list;
    }
}
