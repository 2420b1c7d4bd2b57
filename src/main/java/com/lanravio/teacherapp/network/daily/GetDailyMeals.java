/*
 * Fetches a child's meals for a day when the caller already holds the day as a string. The request
 * is made through a GetDRMeal instance against the same endpoint, so that class's parser handles
 * the response.
 */
package com.lanravio.teacherapp.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.MealParser;
import com.lanravio.common.pojo.MealRes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDailyMeals extends Webservice<List<MealRes> > {
    public static List<MealRes> getItems(int childId, String date) throws CommonKindieException {
        // Because the request object is a GetDRMeal, the parseJsonFromServer below is not the one
        // this call goes through.
        GetDRMeal getDRMeal = new GetDRMeal();
        // The date string is inserted exactly as given; GetDRMeal.getItems writes the same segment
        // in yyyy-MM-dd form.
        return getDRMeal.getObjects("daily-report/get-meals/" + childId + "/" + date);
    }

    @Override
    public List<MealRes> parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        List<MealRes> list = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("dailyReportMeals");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            list.add(MealParser.parserMealItem(json));
        }
        return list;
    }
}
