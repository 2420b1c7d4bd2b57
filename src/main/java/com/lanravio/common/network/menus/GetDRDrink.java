/*
 * Fetches the drink entries for daily reports. getItems requests daily-report/drinks, and
 * parseJsonFromServer turns each element of the dailyReportDrinks array into a DrinkRes through
 * DrinkParser, keeping array order.
 */
package com.lanravio.common.network.menus;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.DrinkParser;
import com.lanravio.common.pojo.DrinkRes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDRDrink extends Webservice<List<DrinkRes>> {

    public static List<DrinkRes> getItems() throws CommonKindieException {
        GetDRDrink senderClient = new GetDRDrink();
        return senderClient.getObjects("daily-report/drinks");
    }

    @Override
    public List<DrinkRes> parseJsonFromServer(JSONObject json) throws JSONException {
        List<DrinkRes> items = new ArrayList<DrinkRes>();
        // The array is read under dailyReportDrinks, which is not the request path. A missing key
        // throws JSONException, and an empty array gives an empty list.
        JSONArray jsonItems = json.getJSONArray("dailyReportDrinks");
        for (int i = 0; i < jsonItems.length(); i++) {
            JSONObject innerObject = jsonItems.getJSONObject(i);
            items.add(DrinkParser.parserDrinkItem(innerObject));
        }
        return items;
    }

}
