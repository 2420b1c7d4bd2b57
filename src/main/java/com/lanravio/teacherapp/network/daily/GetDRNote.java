/*
 * Fetches the single daily note for one child and day from the v2 notes path. Unlike the list
 * requests in this package, the response is read as one object and its fields are copied into a
 * new NoteRes by hand rather than through a parser class.
 */
package com.lanravio.teacherapp.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.NoteRes;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDRNote extends Webservice<NoteRes> {
    public static NoteRes getItem(int childId, DateTime date) throws CommonKindieException {
        GetDRNote singleItemRequest = new GetDRNote();
        // The path differs from the one PutDRNote writes to only by the v2 segment, and it is
        // built from the same child id and day.
        return singleItemRequest.getObjects("daily-report/notes/v2/" + childId + "/" + date.toString("yyyy-MM-dd"));
    }


    @Override
    public NoteRes parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        // The date field holds only a calendar day, so it needs its own pattern separate from the
        // timestamp pattern below.
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        // Timestamps carry three-digit milliseconds followed by a zone offset; the milliseconds
        // are read into the parsed value.
        DateTimeFormatter dateTimeFormatterCRMod = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        NoteRes note = new NoteRes();
        // getInt and getString throw JSONException when a field is missing or has the wrong type,
        // so all five fields are required.
        note.setChild(jsonObject.getInt("child"));
        note.setDate(dateTimeFormatter.parseDateTime(jsonObject.getString("date")));
        note.setText(jsonObject.getString("text"));
        // parseDateTime throws IllegalArgumentException, which is unchecked, when the text does
        // not match the pattern, so that failure is not reported as a JSONException.
        note.setCreated(dateTimeFormatterCRMod.parseDateTime(jsonObject.getString("created")));
        note.setModified(dateTimeFormatterCRMod.parseDateTime(jsonObject.getString("modified")));
        return note;
    }
}
