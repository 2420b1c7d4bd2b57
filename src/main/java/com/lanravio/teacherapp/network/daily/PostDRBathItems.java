/*
 * Posts a batch of bathroom log entries and returns the entries the server sends back.
 * createBathItems turns each BathRes into a JSON object in which date, time and type are always
 * written and equipment, constitution and notes are written only when present. The array goes
 * under dailyReportBathroomLogEntries, the key parseJsonFromServer reads from the reply.
 */
package com.lanravio.teacherapp.network.daily;

import android.util.Log;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.BathParser;
import com.lanravio.common.pojo.BathRes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDRBathItems extends Webservice<List<BathRes> > {
    private static final String TAG = PostDRBathItems.class.getSimpleName();

    /**
     * Entries are sent in list order; an empty list posts an empty array, and a null list throws
     * NullPointerException.
     */
    public static List<BathRes> createBathItems(List<BathRes> listBathItems) throws CommonKindieException {
        PostDRBathItems createBathItems = new PostDRBathItems();
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listBathItems.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("child", listBathItems.get(i).getChild());
                jsonObject.put("date", listBathItems.get(i).getDate().toString("yyyy-MM-dd"));
                // Date and time travel as separate strings, the time as HH:mm:ss with no zone, and
                // a null time throws NullPointerException.
                jsonObject.put("time", listBathItems.get(i).getTime().toString("HH:mm:ss"));
                // A null equipment list leaves the key out, while an empty list sends an empty
                // array, so the two cases reach the server differently.
                if (listBathItems.get(i).getEquipment() != null) {
                    JSONArray jsonArrayEquipment = new JSONArray();
                    handleEquipArray(listBathItems.get(i).getEquipment(), jsonArrayEquipment);
                    jsonObject.put("equipment", jsonArrayEquipment);
                }
                // type is written without a null check; with Android's org.json, putting a null
                // value leaves the key out of the object.
                jsonObject.put("type", listBathItems.get(i).getType());
                if (listBathItems.get(i).getConstitution() != null) {
                    jsonObject.put("constitution", listBathItems.get(i).getConstitution());
                }
                if (listBathItems.get(i).getNotes() != null) {
                    jsonObject.put("notes", listBathItems.get(i).getNotes());
                }
                jsonArray.put(jsonObject);
            }
            // The reply is parsed under this same key, so the request and response shapes must
            // stay matched.
            jsonRequest.put("dailyReportBathroomLogEntries", jsonArray);
            Log.i(TAG, "createBathItems: TEST " + jsonRequest);
            return createBathItems.postObjects("daily-report/bathroom-log-entries", jsonRequest);
        } catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }

    /**
     * Copies the strings in order into the given array, which is filled in place rather than
     * returned; an empty list leaves it empty.
     */
    private static void handleEquipArray(List<String> equipment, JSONArray jsonArrayEquipment) {
        for (int i = 0; i < equipment.size(); i++){
            jsonArrayEquipment.put(equipment.get(i));
        }
    }

    @Override
    public List<BathRes> parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        List<BathRes> list = new ArrayList<>();
        // A reply without this key throws JSONException; each element is parsed on its own by
        // BathParser.
        JSONArray jsonArray = jsonObject.getJSONArray("dailyReportBathroomLogEntries");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonSingleAssessment = jsonArray.getJSONObject(i);
            list.add(BathParser.parserBathItem(jsonSingleAssessment));
        }
        return list;
    }

}
