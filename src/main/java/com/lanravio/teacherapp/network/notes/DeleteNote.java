/*
 * Deletes one note by id by sending a DELETE to the notes path with the id appended, for example
 * notes/42 for id 42; nothing is read from the reply.
 */
package com.lanravio.teacherapp.network.notes;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteNote extends Webservice<Void> {
    public static Void deleteNote(long noteId) throws CommonKindieException {
        DeleteNote deleteNote = new DeleteNote();
        return deleteNote.deleteObjects("notes/" + noteId);
    }


    @Override
    public Void parseJsonFromServer(JSONObject json) throws JSONException {
        return null;
    }
}
