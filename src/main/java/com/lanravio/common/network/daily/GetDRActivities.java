/*
 * Fetches one child's daily report activities for a single day. The path is built from the child
 * id and the date as yyyy-MM-dd; for child 7 it is "daily-report/activities/7/" followed by the
 * date. Each entry of "dailyReportActivities" is built by ActivityParser.parserActivityItem.
 */
package com.lanravio.common.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.ActivityParser;
import com.lanravio.common.pojo.ActivityRes;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDRActivities extends Webservice<List<ActivityRes>> {

    public static List<ActivityRes> getItems(int childId, DateTime time) throws CommonKindieException {
        return new GetDRActivities().getObjects("daily-report/activities/" + childId + "/" + time.toString("yyyy-MM-dd"));
    }

    @Override
    public List<ActivityRes> parseJsonFromServer(JSONObject data) throws JSONException {
        List<ActivityRes> result = new ArrayList<ActivityRes>();
        JSONArray array = data.getJSONArray("dailyReportActivities");
        for (int i = 0; i < array.length(); i++) {
            JSONObject activityRes = array.getJSONObject(i);
            ActivityRes res = ActivityParser.parserActivityItem(activityRes);
            // Each item is flagged as existing on the server because it came from this response.
            res.setExistsOnServer(true);
            result.add(res);
        }
        return result;
    }
}
