/*
 * Fetches one child's meal records for a day. The path is built from the child id and the day, and
 * parseJsonFromServer maps each element of the response array to a MealRes in server order.
 */
package com.lanravio.teacherapp.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.MealParser;
import com.lanravio.common.pojo.MealRes;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDRMeal  extends Webservice<List<MealRes> > {
    public static List<MealRes> getItems(int childId, DateTime date) throws CommonKindieException {
        GetDRMeal listRequest = new GetDRMeal();
        // For child 12 the path is daily-report/get-meals/12/ followed by the yyyy-MM-dd form of
        // date; the time of day is dropped.
        return listRequest.getObjects("daily-report/get-meals/" + childId + "/" + date.toString("yyyy-MM-dd"));
    }

    @Override
    public List<MealRes> parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        List<MealRes> list = new ArrayList<>();
        // A missing key throws JSONException, while an empty array returns an empty list.
        JSONArray jsonArray = jsonObject.getJSONArray("dailyReportMeals");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            list.add(MealParser.parserMealItem(json));
        }
        return list;
    }
}
