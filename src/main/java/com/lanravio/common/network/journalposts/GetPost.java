/*
 * Loads one learning post by id from curriculums/app/learning-post/{id} and maps the JSON reply
 * onto LearningPost with Gson.
 */
package com.lanravio.common.network.journalposts;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPost extends Webservice<LearningPost> {

    public static LearningPost getPost(long id) throws CommonKindieException {
        return new GetPost().getObjects("curriculums/app/learning-post/" + id);
    }

    @Override
    public LearningPost parseJsonFromServer(JSONObject json) throws JSONException {
        // Gson matches reply keys to LearningPost field names, and any field absent from the reply
        // keeps its default.
        Gson gson = new Gson();

        String jsonString = json.toString();
        LearningPost post = gson.fromJson(jsonString, LearningPost.class);
        return post;
    }
}
