/*
 * Maps one daily note onto NoteRes. child and date are required; the two timestamps are optional.
 */
package com.lanravio.common.network.daily.parser;

import com.lanravio.common.pojo.NoteRes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one daily note: child, date, text, created, modified (ISO date-times).
 */
public class NoteDRParser {

    public static NoteRes parseNote(JSONObject json) throws JSONException {
        NoteRes note = new NoteRes();
        note.setChild(json.getInt("child"));
        note.setDate(GeneralParser.parseDate(json.getString("date")));
        // A missing text becomes an empty string rather than null.
        note.setText(json.optString("text", ""));
        note.setCreated(GeneralParser.parseDateTime(GeneralParser.optString(json, "created")));
        // The daily report uses modified as the note's time, falling back to now when it is null.
        note.setModified(GeneralParser.parseDateTime(GeneralParser.optString(json, "modified")));
        return note;
    }
}
