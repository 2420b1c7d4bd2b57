/*
 * Fetches all notes for one child from children/{id}/notes and turns the reply into a list of Note
 * objects, each built by NoteParser.
 */
package com.lanravio.teacherapp.network.notes;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.teacherapp.pojo.Note;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChildrenNotes extends Webservice<List<Note>> {


    /**
     * Get children notes
     * @param childId Child id
     * @return Notes
     * @throws CommonKindieException
     */
    public static List<Note> getNotes(long childId) throws CommonKindieException {
        GetChildrenNotes getChildrenNotes = new GetChildrenNotes();
        return getChildrenNotes.getObjects("children/" + childId + "/notes");
    }

    @Override
    public List<Note> parseJsonFromServer(JSONObject json) throws JSONException {
        List<Note> result = new ArrayList<>();
        // A reply without a notes array throws JSONException. An empty array gives an empty list,
        // and the notes keep the server's order.
        JSONArray notes = json.getJSONArray("notes");

        for (int i = 0; i < notes.length(); i++) {
            // One malformed entry fails the whole list, since nothing is caught for each item.
            JSONObject jsonObject = notes.getJSONObject(i);
            result.add(NoteParser.parseNote(jsonObject));
        }
        return result;
    }
}
