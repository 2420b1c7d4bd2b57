/*
 * Posts a batch of nap records and returns the records the server sends back. Each NapRes becomes
 * an object with child, date, start, end and notes under dailyReportNaps, and parseJsonFromServer
 * reads the reply under that key with NapParser.
 */
package com.lanravio.teacherapp.network.daily;

import android.util.Log;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.NapParser;
import com.lanravio.common.pojo.NapRes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDRNapItems  extends Webservice<List<NapRes> > {
    private static final String TAG = PostDRMedItems.class.getSimpleName();

    /**
     * Entries keep list order; an empty list posts an empty array, and a null list throws
     * NullPointerException.
     */
    public static List<NapRes> createNapItems(List<NapRes> listNapItems) throws CommonKindieException {
        PostDRNapItems createRequest = new PostDRNapItems();
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listNapItems.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("child", listNapItems.get(i).getChild());
                jsonObject.put("date", listNapItems.get(i).getDate().toString("yyyy-MM-dd"));
                // Start and end carry both the day and the time as yyyy-MM-dd'T'HH:mm:ss, with no
                // milliseconds or zone, so a nap's times stand apart from the date field.
                jsonObject.put("start", listNapItems.get(i).getStart().toString("yyyy-MM-dd'T'HH:mm:ss"));
                jsonObject.put("end", listNapItems.get(i).getEnd().toString("yyyy-MM-dd'T'HH:mm:ss"));
                // notes is not null-checked; a null value leaves the key out.
                jsonObject.put("notes", listNapItems.get(i).getNotes());
                jsonArray.put(jsonObject);
            }
            jsonRequest.put("dailyReportNaps", jsonArray);
            // Only the method name is logged here, not the payload.
            Log.i(TAG, "createNapItems: ");
            return createRequest.postObjects("daily-report/naps", jsonRequest);
        } catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }

    @Override
    public List<NapRes> parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        List<NapRes> list = new ArrayList<>();
        // A reply without this key throws JSONException.
        JSONArray jsonArray = jsonObject.getJSONArray("dailyReportNaps");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonSingleAssessment = jsonArray.getJSONObject(i);
            list.add(NapParser.parserNapItem(jsonSingleAssessment));
        }
        return list;
    }
}
