/*
 * Posts a batch of medication records and returns the records the server sends back. Each MedRes
 * becomes an object with child, date, time, drug name, dosage and notes, the array goes under
 * dailyReportMedications, and parseJsonFromServer reads the reply under that same key with
 * MedParser.
 */
package com.lanravio.teacherapp.network.daily;

import android.util.Log;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.MedParser;
import com.lanravio.common.pojo.MedRes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDRMedItems extends Webservice<List<MedRes> > {
    private static final String TAG = PostDRMedItems.class.getSimpleName();

    /**
     * An empty list posts an empty array, and a null list, date or time throws
     * NullPointerException.
     */
    public static List<MedRes> createMedItems(List<MedRes> listMedItems) throws CommonKindieException {
        PostDRMedItems createRequest = new PostDRMedItems();
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listMedItems.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("child", listMedItems.get(i).getChild());
                jsonObject.put("date", listMedItems.get(i).getDate().toString("yyyy-MM-dd"));
                // The time is sent as HH:mm:ss without a zone, separate from the yyyy-MM-dd date.
                jsonObject.put("time", listMedItems.get(i).getTime().toString("HH:mm:ss"));
                jsonObject.put("drugName", listMedItems.get(i).getDrugName());
                jsonObject.put("dosage", listMedItems.get(i).getDosage());
                // drugName, dosage and notes are not null-checked; a null value leaves its key out
                // of the object.
                jsonObject.put("notes", listMedItems.get(i).getNotes());
                jsonArray.put(jsonObject);
            }
            // This key must match the one parseJsonFromServer reads, or the reply fails with
            // JSONException.
            jsonRequest.put("dailyReportMedications", jsonArray);
            Log.i(TAG, "createMedItems: " + jsonRequest);
            return createRequest.postObjects("daily-report/medications", jsonRequest);
        } catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }

    @Override
    public List<MedRes> parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        List<MedRes> list = new ArrayList<>();
        // Each reply element becomes one MedRes, in the server's order.
        JSONArray jsonArray = jsonObject.getJSONArray("dailyReportMedications");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonSingleAssessment = jsonArray.getJSONObject(i);
            list.add(MedParser.parserMedItem(jsonSingleAssessment));
        }
        return list;
    }
}
