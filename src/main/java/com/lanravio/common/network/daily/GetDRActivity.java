/*
 * Fetches a single daily report activity, addressed by child, day and row id. It builds an
 * ActivityRes directly from the response fields.
 */
package com.lanravio.common.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.ActivityRes;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDRActivity extends Webservice<ActivityRes> {

    /**
     * dtf parses the date-only "date" field. dtfFull parses "created", which carries milliseconds
     * and a zone offset. Joda throws IllegalArgumentException when a string does not match its
     * pattern.
     */
    DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");
    DateTimeFormatter dtfFull = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public static ActivityRes getItems(Long childId, DateTime time, Integer rowId) throws CommonKindieException {
        return new GetDRActivity().getObjects("daily-report/activities/" + childId + "/" + time.toString("yyyy-MM-dd") + "/" + String.valueOf(rowId));
    }

    @Override
    public ActivityRes parseJsonFromServer (JSONObject data) throws JSONException {
        // All six fields are required, and a missing one throws JSONException before the
        // ActivityRes is built.
        return new ActivityRes(data.getInt("child"), dtf.parseDateTime(data.getString("date")), dtfFull.parseDateTime(data.getString("created")), data.getLong("category"), data.getString("categoryName"), data.getString("text"));
    }
}
