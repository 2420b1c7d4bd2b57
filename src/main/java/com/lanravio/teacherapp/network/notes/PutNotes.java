/*
 * Replaces a note's title and text with a PUT to notes/{id}; the child is not sent and nothing is
 * read back.
 */
package com.lanravio.teacherapp.network.notes;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class PutNotes extends Webservice<Void> {
    public static void updateNote(long noteId, String title, String text) throws CommonKindieException {
        // With org.json, putting a null title or text removes that key, so the body would simply
        // lack it.
        JSONObject note = new JSONObject();
        try {
            note.put("title", title);
            note.put("text", text);
        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }

        PutNotes putNotes = new PutNotes();
        putNotes.putObjects("notes/" + noteId, note);
    }

    @Override
    public Void parseJsonFromServer(JSONObject json) throws JSONException {
        return null;
    }
}
