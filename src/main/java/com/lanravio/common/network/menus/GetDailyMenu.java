package com.lanravio.common.network.menus;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.DailyMenu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDailyMenu extends Webservice<DailyMenu> {
        public static DailyMenu getDailyMenu() throws CommonKindieException {
        // The date comes from the device clock in the default time zone, e.g. "2024-03-05", so
        // near midnight it may differ from the server's day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        String currentDate = dateFormat.format(date);
        return new GetDailyMenu().getObjects("menus/" + currentDate);
    }


    @Override
    public DailyMenu parseJsonFromServer(JSONObject json) throws JSONException {
        Gson gson = new Gson();

        String jsonString = json.toString();
        return gson.fromJson(jsonString, DailyMenu.class);
    }
}
