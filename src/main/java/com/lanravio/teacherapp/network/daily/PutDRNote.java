/*
 * Updates an existing daily note with a PUT addressed by child and day. The body repeats child and
 * date and adds text, created and modified; the reply is parsed by NoteDRParser into a NoteRes.
 */
package com.lanravio.teacherapp.network.daily;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.daily.parser.NoteDRParser;
import com.lanravio.common.pojo.NoteRes;

import org.json.JSONException;
import org.json.JSONObject;

public class PutDRNote extends Webservice<NoteRes> {

    /**
     * A null date throws NullPointerException, which the JSONException handler does not catch.
     */
    public static NoteRes updateNote(NoteRes note) throws CommonKindieException {
        try {
            PutDRNote updateRequest = new PutDRNote();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("child", note.getChild());
            jsonObject.put("date", note.getDate().toString("yyyy-MM-dd"));
            jsonObject.put("text", note.getText());
            // created and modified are put as the getters return them, with no yyyy-MM-dd style
            // formatting applied.
            jsonObject.put("created", note.getCreated());
            jsonObject.put("modified", note.getModified());
            // The path uses the same child and day as the body; for child 12 it is
            // daily-report/notes/12/ followed by the yyyy-MM-dd day.
            return updateRequest.putObjects("daily-report/notes/" + note.getChild() + "/" + note.getDate().toString("yyyy-MM-dd"), jsonObject);
        } catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }



    @Override
    public NoteRes parseJsonFromServer(JSONObject jsonObject) throws JSONException {
        // Parsed with the same parser PostDRNote uses, so create and update return the same shape.
        return NoteDRParser.parseNote(jsonObject);
    }
}
