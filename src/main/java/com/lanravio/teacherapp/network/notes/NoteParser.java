/*
 * Turns a single note JSON object into a Note. Both the list fetch and note creation reuse it, and
 * every field it reads is required, so a missing key throws JSONException.
 */
package com.lanravio.teacherapp.network.notes;

import com.lanravio.teacherapp.pojo.Note;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteParser {

    private NoteParser() {
    }

    /**
     * Parse note
     * @param json Note JSON
     * @return Note
     * @throws JSONException Incorrect parsing
     */
    public static Note parseNote(JSONObject json) throws JSONException {
        Note note = new Note();

        note.setId(json.getInt("id"));
        note.setText(json.getString("text"));
        note.setTitle(json.getString("title"));
        note.setAuthorTeacherId(json.getLong("authorTeacher"));
        note.setChildId(json.getLong("child"));
        // Joda-Time parses the timestamps as ISO-8601; a malformed one throws
        // IllegalArgumentException, not JSONException.
        note.setCreationDate(DateTime.parse(json.getString("created")));
        note.setModificationDate(DateTime.parse(json.getString("modified")));

        return note;
    }

}
