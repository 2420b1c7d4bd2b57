/*
 * Fetches curriculum lists from three server paths through the inherited getObjects, each call on
 * a fresh instance. parseJsonFromServer hands the reply to CurriculumsParser, so nested entries
 * inherit their parent's assessment.
 */
package com.lanravio.common.network.curriculums;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.curriculum.Curriculums;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCurriculums extends Webservice<Curriculums> {


    public static Curriculums getCurriculums(String curriculumId) throws CommonKindieException {
        // The id is appended as given, e.g. "42" gives curriculums/app/list/42.
        String path = "curriculums/app/list/" + curriculumId;
        return new GetCurriculums().getObjects(path);
    }

    public static Curriculums getCurriculumsForEducator() throws CommonKindieException {
        String path = "curriculums/app/list/educator";
        return new GetCurriculums().getObjects(path);
    }

    public static Curriculums getLearningHistory(String id) throws CommonKindieException {
        String path = "curriculums/app/learning-history/" + id;
        return new GetCurriculums().getObjects(path);
    }

    @Override
    public Curriculums parseJsonFromServer(JSONObject json) throws JSONException {
        return CurriculumsParser.parseCurriculums(json);
    }


}
