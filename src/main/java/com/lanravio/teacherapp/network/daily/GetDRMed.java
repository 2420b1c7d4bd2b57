/*
 * Fetches one child's medication entries for a single day from the daily-report service and turns
 * the JSON reply into a list of MedRes. getItems builds the request path and passes it to the
 * inherited getObjects. parseJsonFromServer overrides the Webservice hook that converts a reply
 * object into that list.
 */
package com.lanravio.teacherapp.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.MedParser;
import com.lanravio.common.pojo.MedRes;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDRMed extends Webservice<List<MedRes>> {

    public static List<MedRes> getItems(int idChild, DateTime dt) throws CommonKindieException {
        GetDRMed reqGetDRMed = new GetDRMed();
        // Only the calendar day of dt goes into the path, so its time of day is dropped. For
        // example, child 7 gives a path of the form daily-report/medications/7/yyyy-MM-dd.
        return reqGetDRMed.getObjects("daily-report/medications/" + idChild + "/" + dt.toString("yyyy-MM-dd"));
    }

    @Override
    public List<MedRes> parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        List<MedRes> listMedRes = new ArrayList<>();
        // getJSONArray throws JSONException when the key is missing or is not an array, so such a
        // reply fails rather than yielding an empty list. An empty array gives an empty list.
        JSONArray jsonArrayMedicines = jsonObject.getJSONArray("dailyReportMedications");
        for (int i = 0; i < jsonArrayMedicines.length(); i++) {
            MedRes healthRes = MedParser.parserMedItem(jsonArrayMedicines.getJSONObject(i));
            listMedRes.add(healthRes);
        }
        return listMedRes;
    }
}
