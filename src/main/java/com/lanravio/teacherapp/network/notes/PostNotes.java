/*
 * Creates a note for a child. createNote POSTs the child id, the title and the text to notes, and
 * NoteParser parses the server's copy of the new note back, so the returned Note carries the id
 * and the timestamps from the reply.
 */
package com.lanravio.teacherapp.network.notes;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.teacherapp.pojo.Note;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNotes extends Webservice<Note> {

    /**
     * Create new notes
     * @param child_id Child id
     * @param title Title
     * @param text Text
     * @return Note
     * @throws CommonKindieException Incorrect data
     */
    public static Note createNote(long child_id, String title, String text) throws CommonKindieException {
        PostNotes postNotes = new PostNotes();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("child", child_id);
            jsonObject.put("title", title);
            jsonObject.put("text", text);
        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }

        // The reply must contain every field NoteParser requires, including created and modified.
        return postNotes.postObjects("notes", jsonObject);
    }

    @Override
    public Note parseJsonFromServer(JSONObject json) throws JSONException {
        return NoteParser.parseNote(json);
    }
}
