/*
 * Turns one bathroom log entry from JSON into a BathRes, using GeneralParser's helpers for the
 * day, the time and the optional strings. The day is parsed first because the time of day is
 * placed on it.
 */
package com.lanravio.common.network.daily.parser;

import com.lanravio.common.pojo.BathRes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one bathroom log entry with the fields PostDRBathItems sends: child, date, time,
 * equipment, type, constitution, notes, and the server's typeDescription.
 */
public class BathParser {

    public static BathRes parserBathItem(JSONObject json) throws JSONException {
        BathRes bath = new BathRes();
        // child and date are required: getInt and getString throw JSONException when they are
        // missing, and the whole entry fails.
        bath.setChild(json.getInt("child"));
        bath.setDate(GeneralParser.parseDate(json.getString("date")));
        bath.setTime(GeneralParser.parseTime(GeneralParser.optString(json, "time"), bath.getDate()));
        JSONArray equipment = json.optJSONArray("equipment");
        // Without an equipment array the field is left unset instead of getting an empty list.
        if (equipment != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < equipment.length(); i++) {
                list.add(equipment.getString(i));
            }
            bath.setEquipment(list);
        }
        bath.setType(GeneralParser.optString(json, "type"));
        bath.setTypeDescription(GeneralParser.optString(json, "typeDescription"));
        bath.setConstitution(GeneralParser.optString(json, "constitution"));
        bath.setNotes(GeneralParser.optString(json, "notes"));
        return bath;
    }
}
