/*
 * Sends a teacher's new set of group ids to the server and returns the teacher described by the
 * reply. setGroups builds the JSON body and passes it, with the teacher's path, to the inherited
 * patchObjects call. parseJsonFromServer turns a JSON reply into a Teacher through TeacherParser.
 */
package com.lanravio.teacherapp.network.teachers;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.teachers.TeacherParser;
import com.lanravio.common.pojo.Teacher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces the groups of a teacher and returns the updated teacher.
 */
public class PatchTeacher extends Webservice<Teacher> {

    /**
     * For groupIds {3, 7} and teacherId 12, the body is {"groups":[3,7]} and is sent to
     * "teachers/12". An empty array sends "groups":[].
     */
    public static Teacher setGroups(long[] groupIds, long teacherId) throws CommonKindieException {
        try {
            JSONArray groups = new JSONArray();
            for (long groupId : groupIds) {
                groups.put(groupId);
            }
            JSONObject json = new JSONObject();
            json.put("groups", groups);
            return new PatchTeacher().patchObjects("teachers/" + teacherId, json);
        } catch (JSONException ex) {
            throw new CommonKindieException(ex);
        }
    }

    @Override
    public Teacher parseJsonFromServer(JSONObject json) throws JSONException {
        return TeacherParser.parseTeacher(json);
    }
}
