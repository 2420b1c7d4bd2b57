/*
 * Maps one nap entry onto NapRes. child and date are required; start, end and notes are optional
 * and stay null when absent.
 */
package com.lanravio.common.network.daily.parser;

import com.lanravio.common.pojo.NapRes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one nap entry: child, date, start, end (yyyy-MM-dd'T'HH:mm:ss), notes.
 */
public class NapParser {

    public static NapRes parserNapItem(JSONObject json) throws JSONException {
        NapRes nap = new NapRes();
        nap.setChild(json.getInt("child"));
        nap.setDate(GeneralParser.parseDate(json.getString("date")));
        // A value containing T is read as a full date-time, and a bare HH:mm is placed on the
        // nap's date.
        nap.setStart(GeneralParser.parseTime(GeneralParser.optString(json, "start"), nap.getDate()));
        nap.setEnd(GeneralParser.parseTime(GeneralParser.optString(json, "end"), nap.getDate()));
        nap.setNotes(GeneralParser.optString(json, "notes"));
        return nap;
    }
}
