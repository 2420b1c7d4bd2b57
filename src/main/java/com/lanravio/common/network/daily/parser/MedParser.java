/*
 * Maps one medication entry onto MedRes. child and date are required and throw JSONException when
 * missing; the text fields may be absent or JSON null and then stay null.
 */
package com.lanravio.common.network.daily.parser;

import com.lanravio.common.pojo.MedRes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one medication entry: child, date, time, drugName, dosage, notes.
 */
public class MedParser {

    public static MedRes parserMedItem(JSONObject json) throws JSONException {
        MedRes med = new MedRes();
        med.setChild(json.getInt("child"));
        med.setDate(GeneralParser.parseDate(json.getString("date")));
        // A time such as 08:30 is placed on the date read just above.
        med.setTime(GeneralParser.parseTime(GeneralParser.optString(json, "time"), med.getDate()));
        med.setDrugName(GeneralParser.optString(json, "drugName"));
        med.setDosage(GeneralParser.optString(json, "dosage"));
        med.setNotes(GeneralParser.optString(json, "notes"));
        return med;
    }
}
