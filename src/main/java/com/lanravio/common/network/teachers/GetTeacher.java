/*
 * Fetches one teacher from an absolute link and parses the reply object with the shared
 * TeacherParser.
 */
package com.lanravio.common.network.teachers;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Teacher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one teacher from its absolute link, e.g. the session's links.teacher.
 */
public class GetTeacher extends Webservice<Teacher> {

    public static Teacher getTeacherByLink(String link) throws CommonKindieException {
        // The link goes to getObjectsFromUrl as given instead of being treated as a path.
        return new GetTeacher().getObjectsFromUrl(link);
    }

    @Override
    public Teacher parseJsonFromServer(JSONObject json) throws JSONException {
        // The reply object is itself the teacher, not a wrapper.
        return TeacherParser.parseTeacher(json);
    }
}
