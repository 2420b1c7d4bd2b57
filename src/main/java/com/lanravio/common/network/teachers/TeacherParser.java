/*
 * Maps teacher JSON onto Teacher, used by both the single and the list request. id and name are
 * required, the other fields have defaults, and the profile picture URL is chosen from its
 * thumbnails.
 */
package com.lanravio.common.network.teachers;

import com.lanravio.common.pojo.Teacher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps teacher JSON onto Teacher: id, name, assistant, the ids of the teacher's groups and the
 * 256 px profile thumbnail.
 */
public class TeacherParser {

    private TeacherParser() { }

    public static Teacher parseTeacher(JSONObject json) throws JSONException {
        Teacher teacher = new Teacher();
        teacher.setId(json.getLong("id"));
        teacher.setName(json.getString("name"));
        // A missing assistant flag means not an assistant.
        teacher.setAssistant(json.optBoolean("assistant", false));

        List<Long> groups = new ArrayList<>();
        JSONArray jsonGroups = json.optJSONArray("groups");
        // A missing groups array gives an empty list, never null.
        for (int i = 0; jsonGroups != null && i < jsonGroups.length(); i++) {
            groups.add(jsonGroups.getLong(i));
        }
        teacher.setGroups(groups);

        JSONObject profilePicture = json.optJSONObject("profilePicture");
        // Without a profilePicture object or a thumbnails array the loop does not run, and the URL
        // stays unset.
        JSONArray thumbnails = profilePicture != null ? profilePicture.optJSONArray("thumbnails") : null;
        for (int i = 0; thumbnails != null && i < thumbnails.length(); i++) {
            JSONObject thumbnail = thumbnails.getJSONObject(i);
            // Only an exact width of 256 matches, and the first match wins; a missing width reads
            // as 0, so that thumbnail is skipped.
            if (thumbnail.optLong("width") == 256) {
                teacher.setProfilePictureUrl(thumbnail.getString("url"));
                break;
            }
        }
        return teacher;
    }
}
