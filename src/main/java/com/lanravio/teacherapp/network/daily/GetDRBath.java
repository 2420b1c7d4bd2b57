/*
 * Fetches one child's bathroom log entries for a single day. getItems builds a relative path from
 * the child id and date and hands it to the Webservice base class, and parseJsonFromServer
 * overrides the base hook that turns the JSON response into a List of BathRes, one per array
 * element.
 */
package com.lanravio.teacherapp.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.BathParser;
import com.lanravio.common.pojo.BathRes;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDRBath extends Webservice<List<BathRes> > {
    public static List<BathRes> getItems(int childId, DateTime date) throws CommonKindieException {
        GetDRBath listRequest = new GetDRBath();
        // Only the yyyy-MM-dd part of the date reaches the path, so every DateTime within one day
        // requests the same entries.
        return listRequest.getObjects("daily-report/bathroom-log-entries/" + childId + "/" + date.toString("yyyy-MM-dd"));
    }

    @Override
    public List<BathRes> parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        List<BathRes> list = new ArrayList<>();
        // getJSONArray throws JSONException when the key is absent; an empty array yields an empty
        // list.
        JSONArray jsonArray = jsonObject.getJSONArray("dailyReportBathroomLogEntries");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            list.add(BathParser.parserBathItem(json));
        }
        return list;
    }
}
