/*
 * Fetches one child's mood entries for a day and maps each element of the response array to a
 * MoodRes with MoodParser, keeping the server's order.
 */
package com.lanravio.teacherapp.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.MoodParser;
import com.lanravio.common.pojo.MoodRes;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDRMood  extends Webservice<List<MoodRes> > {
    public static List<MoodRes> getItems(int childId, DateTime date) throws CommonKindieException {
        GetDRMood listRequest = new GetDRMood();
        // Only the calendar day of date is sent, formatted yyyy-MM-dd after the child id.
        return listRequest.getObjects("daily-report/moods/" + childId + "/" + date.toString("yyyy-MM-dd"));
    }

    @Override
    public List<MoodRes> parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        List<MoodRes> list = new ArrayList<>();
        // getJSONArray throws JSONException if the key is absent; zero entries give an empty list.
        JSONArray jsonArray = jsonObject.getJSONArray("dailyReportMoods");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            list.add(MoodParser.parserMoodItem(json));
        }
        return list;
    }
}
