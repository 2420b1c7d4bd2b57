/*
 * Posts a batch of mood entries and returns the entries the server sends back. Each MoodRes
 * becomes an object with child, date, time, temper and notes under dailyReportMoods, and
 * parseJsonFromServer reads the reply under the same key with MoodParser, the parser GetDRMood
 * also uses.
 */
package com.lanravio.teacherapp.network.daily;

import android.util.Log;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.MoodParser;
import com.lanravio.common.pojo.MoodRes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDRMoodItems  extends Webservice<List<MoodRes> > {
    private static final String TAG = PostDRMoodItems.class.getSimpleName();

    /**
     * An empty list posts an empty array; a null date or time throws NullPointerException, which
     * is not wrapped.
     */
    public static List<MoodRes> createMoodItems(List<MoodRes> listMoodItems) throws CommonKindieException {
        PostDRMoodItems createRequest = new PostDRMoodItems();
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listMoodItems.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("child", listMoodItems.get(i).getChild());
                jsonObject.put("date", listMoodItems.get(i).getDate().toString("yyyy-MM-dd"));
                // The time is sent as HH:mm:ss, separate from the yyyy-MM-dd date, with no zone.
                jsonObject.put("time", listMoodItems.get(i).getTime().toString("HH:mm:ss"));
                jsonObject.put("temper", listMoodItems.get(i).getTemper());
                // temper and notes are not null-checked; with Android's org.json a null value
                // omits the key.
                jsonObject.put("notes", listMoodItems.get(i).getNotes());
                jsonArray.put(jsonObject);
            }
            // The reply is expected under the same key, so the two must change together.
            jsonRequest.put("dailyReportMoods", jsonArray);
            Log.i(TAG, "createMoodItems: " + jsonRequest);
            return createRequest.postObjects("daily-report/moods", jsonRequest);
        } catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }

    @Override
    public List<MoodRes> parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        List<MoodRes> list = new ArrayList<>();
        // A missing key throws JSONException, and zero entries return an empty list.
        JSONArray jsonArray = jsonObject.getJSONArray("dailyReportMoods");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonSingleAssessment = jsonArray.getJSONObject(i);
            list.add(MoodParser.parserMoodItem(jsonSingleAssessment));
        }
        return list;
    }
}
