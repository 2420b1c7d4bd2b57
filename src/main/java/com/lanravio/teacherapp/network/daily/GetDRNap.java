/*
 * Fetches one child's nap entries for a single day from the daily-report service and turns the
 * JSON reply into a list of NapRes. getItems builds the request path and passes it to the
 * inherited getObjects. parseJsonFromServer overrides the Webservice hook that converts a reply
 * object into that list.
 */
package com.lanravio.teacherapp.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.NapParser;
import com.lanravio.common.pojo.NapRes;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDRNap extends Webservice<List<NapRes>> {

    public static List<NapRes> getItems(int idChild, DateTime selectedDay) throws CommonKindieException {
        GetDRNap reqGetDRNap = new GetDRNap();
        // Only the calendar day of selectedDay goes into the path, so its time of day is dropped.
        // For example, child 7 gives a path of the form daily-report/naps/7/yyyy-MM-dd.
        return reqGetDRNap.getObjects("daily-report/naps/" + idChild + "/" + selectedDay.toString("yyyy-MM-dd"));
    }


    @Override
    public List<NapRes> parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        List<NapRes> listNapRes = new ArrayList<>();
        // A missing or non-array dailyReportNaps key throws JSONException instead of giving an
        // empty list. Items keep the order they have in the array.
        JSONArray jsonArrayNaps = jsonObject.getJSONArray("dailyReportNaps");
        for (int i = 0; i < jsonArrayNaps.length(); i++) {
            NapRes healthRes = NapParser.parserNapItem(jsonArrayNaps.getJSONObject(i));
            listNapRes.add(healthRes);
        }
        return listNapRes;
    }

}
