/*
 * Maps one mood entry onto MoodRes. child and date are required, while temper and notes may be
 * absent and then stay null.
 */
package com.lanravio.common.network.daily.parser;

import com.lanravio.common.pojo.MoodRes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one mood entry: child, date, time, temper, notes.
 */
public class MoodParser {

    public static MoodRes parserMoodItem(JSONObject json) throws JSONException {
        MoodRes mood = new MoodRes();
        mood.setChild(json.getInt("child"));
        mood.setDate(GeneralParser.parseDate(json.getString("date")));
        // The time needs the date set first, because parseTime places it on that day.
        mood.setTime(GeneralParser.parseTime(GeneralParser.optString(json, "time"), mood.getDate()));
        mood.setTemper(GeneralParser.optString(json, "temper"));
        mood.setNotes(GeneralParser.optString(json, "notes"));
        return mood;
    }
}
