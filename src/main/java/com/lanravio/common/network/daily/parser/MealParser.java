/*
 * Maps one daily-report meal onto MealRes. child and date are required. Every other string goes
 * through GeneralParser.optString, so a missing or JSON-null value becomes null. The time is
 * resolved against the date that was already parsed.
 */
package com.lanravio.common.network.daily.parser;

import com.lanravio.common.pojo.MealRes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one daily-report meal with the fields PostDRMealItems sends.
 */
public class MealParser {

    public static MealRes parserMealItem(JSONObject json) throws JSONException {
        MealRes meal = new MealRes();
        meal.setChild(json.getInt("child"));
        meal.setDate(GeneralParser.parseDate(json.getString("date")));
        meal.setTime(GeneralParser.parseTime(GeneralParser.optString(json, "time"), meal.getDate()));
        meal.setMealName(GeneralParser.optString(json, "mealName"));
        meal.setDrinkName(GeneralParser.optString(json, "drinkName"));
        meal.setReaction(GeneralParser.optString(json, "reaction"));
        meal.setReactionDescription(GeneralParser.optString(json, "reactionDescription"));
        // isNull is also true for an absent key, so a missing drink gives null rather than
        // optInt's 0; mealIndex below works the same way.
        meal.setDrink(json.isNull("drink") ? null : json.optInt("drink"));
        meal.setDrinkDescription(GeneralParser.optString(json, "drinkDescription"));
        meal.setMealIndex(json.isNull("mealIndex") ? null : json.optInt("mealIndex"));
        // Kept as the raw string; the daily report turns it into a number string only for display.
        meal.setDrinkQuantity(GeneralParser.optString(json, "drinkQuantity"));
        meal.setDrinkUnit(GeneralParser.optString(json, "drinkUnit"));
        // created is a full ISO date-time, not a time of day, so it goes through parseDateTime.
        meal.setCreated(GeneralParser.parseDateTime(GeneralParser.optString(json, "created")));
        meal.setNotes(GeneralParser.optString(json, "notes"));
        return meal;
    }
}
