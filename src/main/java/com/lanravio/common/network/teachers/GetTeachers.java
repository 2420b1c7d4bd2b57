/*
 * Fetches all teachers and maps each element of the reply's teachers array through TeacherParser.
 */
package com.lanravio.common.network.teachers;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Teacher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the teachers of the kindergarten from the "teachers" array.
 */
public class GetTeachers extends Webservice<List<Teacher>> {

    public static List<Teacher> getTeachers() throws CommonKindieException {
        return new GetTeachers().getObjects("teachers");
    }

    @Override
    public List<Teacher> parseJsonFromServer(JSONObject json) throws JSONException {
        List<Teacher> teachers = new ArrayList<>();
        // teachers is required: a reply without it throws JSONException.
        JSONArray jsonTeachers = json.getJSONArray("teachers");
        for (int i = 0; i < jsonTeachers.length(); i++) {
            // Each element must be an object. One malformed teacher fails the whole list, because
            // the exception is not caught per element.
            teachers.add(TeacherParser.parseTeacher(jsonTeachers.getJSONObject(i)));
        }
        return teachers;
    }
}
