/*
 * Creates a daily note for one child and day with a single POST and returns the note the server
 * sends back, parsed by NoteDRParser from the whole response object.
 */
package com.lanravio.teacherapp.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.NoteDRParser;
import com.lanravio.common.pojo.NoteRes;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDRNote extends Webservice<NoteRes> {

    /**
     * childId is a long here, while the GET and PUT note requests take the id as it comes from
     * int-based accessors.
     */
    public static NoteRes createNote(long childId, DateTime date, final String text) throws CommonKindieException {
        try {
            PostDRNote createRequest = new PostDRNote();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("child", childId);
            jsonObject.put("date", date.toString("yyyy-MM-dd"));
            // A null text leaves the key out of the body under Android's org.json.
            jsonObject.put("text", text);
            // The body is a bare object, not an array under a wrapper key, because this creates
            // one note.
            return createRequest.postObjects("daily-report/notes", jsonObject);
        } catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }


    @Override
    public NoteRes parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        // The reply is parsed as one object, not as an array.
        return NoteDRParser.parseNote(jsonObject);
    }
}
