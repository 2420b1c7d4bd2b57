/*
 * Replaces one activity entry with a PUT addressed by child, day and category, and returns the
 * single entry the server sends back, parsed by ActivityParser from the whole response object.
 */
package com.lanravio.teacherapp.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.ActivityParser;
import com.lanravio.common.pojo.ActivityRes;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdDRActivityItems extends Webservice<ActivityRes> {

    /**
     * The same four fields go into both the body and the path, so changing the category sends the
     * request to a different entry.
     */
    public static ActivityRes updItems(ActivityRes activity) throws CommonKindieException {
        UpdDRActivityItems createActivityItems = new UpdDRActivityItems();
        try {
            JSONObject jsonActivityItems = new JSONObject();
            jsonActivityItems.put("child", activity.getChild());
            jsonActivityItems.put("date", activity.getDate().toString("yyyy-MM-dd"));
            jsonActivityItems.put("category", activity.getCategory());
            jsonActivityItems.put("text", activity.getText());

            // For child 12 and category 3 the path is daily-report/activities/12/, then the
            // yyyy-MM-dd day, then /3.
            return createActivityItems.putObjects("daily-report/activities/" + activity.getChild() + "/" + activity.getDate().toString("yyyy-MM-dd") + "/" + activity.getCategory(), jsonActivityItems);
        } catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }

    @Override
    public ActivityRes parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        // The reply is a single activity object rather than the array PostDRActivityItems reads.
        return ActivityParser.parserActivityItem(jsonObject);
    }
}
