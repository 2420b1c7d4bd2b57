/*
 * Builds a DrinkRes from the required id and name; if either is missing, the getters throw
 * JSONException.
 */
package com.lanravio.common.network.daily.parser;

import com.lanravio.common.pojo.DrinkRes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one drink: id and name.
 */
public class DrinkParser {

    public static DrinkRes parserDrinkItem(JSONObject json) throws JSONException {
        return new DrinkRes(json.getInt("id"), json.getString("name"));
    }
}
