/*
 * Turns a server JSON object into a Curriculums tree with Gson, then copies each top-level
 * curriculum's assessment down to every curriculum nested under it. Only parseCurriculums is
 * public; the recursive helper changes the parsed objects in place.
 */
package com.lanravio.common.network.curriculums;

import com.google.gson.Gson;
import com.lanravio.common.pojo.curriculum.Assessment;
import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.Curriculums;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurriculumsParser {

    private CurriculumsParser() {
    }

    /**
     * Depth-first walk that gives every curriculum at any depth the same assessment instance,
     * replacing any it had; each next list must be non-null, since isEmpty is called on it.
     */
    private static void setAssessment(List<Curriculum> nextList, Assessment assessment) {
        for (Curriculum curriculum : nextList) {
            curriculum.setAssessment(assessment);
            if (!curriculum.getNextList().isEmpty()) {
                setAssessment(curriculum.getNextList(), assessment);
            }
        }
    }

    public static Curriculums parseCurriculums(JSONObject json) throws JSONException {
        Gson gson = new Gson();
        String jsonString = json.toString();
        Curriculums curriculums = gson.fromJson(jsonString, Curriculums.class);
        for (Curriculum curriculum : curriculums.getCurriculums()) {
            // Top-level entries with no assessment, or with no children, leave their subtrees
            // untouched.
            if (curriculum.getAssessment() != null && !curriculum.getNextList().isEmpty()) {
                setAssessment(curriculum.getNextList(), curriculum.getAssessment());
            }
        }
        return curriculums;
    }

}
