/*
 * Converts one menu JSON object into a Menu. The date string is parsed as a Joda LocalDate, and
 * each meals entry becomes a Meal built from its index and text, kept in array order.
 */
package com.lanravio.common.network.menus;

import com.lanravio.common.pojo.Meal;
import com.lanravio.common.pojo.Menu;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuJsonParser {

    private MenuJsonParser() {
    }

    public static Menu parseMenu(JSONObject jsonObject) throws JSONException {
        Menu menu = new Menu();
        // LocalDate.parse expects ISO form and throws IllegalArgumentException, not JSONException,
        // on a malformed date.
        menu.setDate(LocalDate.parse(jsonObject.getString("date")));
        JSONArray jsonArray = jsonObject.getJSONArray("meals");
        List<Meal> meals = new ArrayList<Meal>();
        for (int i = 0; i < jsonArray.length(); i++) {
            meals.add(new Meal(jsonArray.getJSONObject(i).getInt("index"),
                    jsonArray.getJSONObject(i).getString("text")));
        }
        menu.setMeals(meals);
        return menu;
    }

}
