/*
 * Posts a batch of meal records and returns the records the server sends back. Each MealRes
 * becomes a JSON object holding all fourteen fields without null checks, and only date is
 * formatted here. The array goes under dailyReportMeals, the same key parseJsonFromServer and the
 * GET requests read.
 */
package com.lanravio.teacherapp.network.daily;

import android.util.Log;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.MealParser;
import com.lanravio.common.pojo.MealRes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDRMealItems extends Webservice<List<MealRes> > {
    private static final String TAG = PostDRMealItems.class.getSimpleName();

    /**
     * An empty list posts an empty array; a null list or a null date throws NullPointerException
     * before anything is sent.
     */
    public static List<MealRes> createMealItems(List<MealRes> listMealItems) throws CommonKindieException {
        PostDRMealItems createMealItems = new PostDRMealItems();
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listMealItems.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                // Every field is written unconditionally; with Android's org.json a null value
                // removes the key, so absent fields are simply left out of the object.
                jsonObject.put("child", listMealItems.get(i).getChild());
                // time and created are put as the getters return them, with no string formatting
                // applied, unlike date below.
                jsonObject.put("time", listMealItems.get(i).getTime());
                jsonObject.put("mealName", listMealItems.get(i).getMealName());
                jsonObject.put("drinkName", listMealItems.get(i).getDrinkName());
                // Only date is turned into a yyyy-MM-dd string here.
                jsonObject.put("date", listMealItems.get(i).getDate().toString("yyyy-MM-dd"));
                jsonObject.put("reaction", listMealItems.get(i).getReaction());
                jsonObject.put("drink", listMealItems.get(i).getDrink());
                jsonObject.put("reactionDescription", listMealItems.get(i).getReactionDescription());
                jsonObject.put("drinkDescription", listMealItems.get(i).getDrinkDescription());
                jsonObject.put("mealIndex", listMealItems.get(i).getMealIndex());
                jsonObject.put("drinkQuantity", listMealItems.get(i).getDrinkQuantity());
                jsonObject.put("drinkUnit", listMealItems.get(i).getDrinkUnit());
                jsonObject.put("created", listMealItems.get(i).getCreated());
                jsonObject.put("notes", listMealItems.get(i).getNotes());

                jsonArray.put(jsonObject);
            }
            jsonRequest.put("dailyReportMeals", jsonArray);
            Log.i(TAG, "createMealItems: " + jsonRequest);
            // The same payload is logged a second time, at debug level under a fixed tag.
            Log.d("myLogs", jsonRequest.toString());
            return createMealItems.postObjects("daily-report/create-meals", jsonRequest);
        } catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }

    @Override
    public List<MealRes> parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        List<MealRes> list = new ArrayList<>();
        // The reply is read under the same key as the request, and a missing key throws
        // JSONException.
        JSONArray jsonArray = jsonObject.getJSONArray("dailyReportMeals");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonSingleAssessment = jsonArray.getJSONObject(i);
            list.add(MealParser.parserMealItem(jsonSingleAssessment));
        }
        return list;
    }
}
