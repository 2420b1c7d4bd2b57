/*
 * Updates a learning post by sending its Gson-serialized form through putObjects. The reply body
 * is ignored, since parseJsonFromServer returns null.
 */
package com.lanravio.common.network.journalposts;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost;

import org.json.JSONException;
import org.json.JSONObject;

public class PutLearningPost extends Webservice<String> {
    public static String putPost(LearningPost post) throws CommonKindieException {
        PutLearningPost putLearningPost = new PutLearningPost();
        JSONObject jsonbject = null;
        try {
            Gson gson = new Gson();

            String jsonPost = gson.toJson(post);
            jsonbject = new JSONObject(jsonPost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The path comes from the post's own id, e.g. id 7 gives curriculums/app/learning-post/7.
        return putLearningPost.putObjects("curriculums/app/learning-post/" + post.getId(), jsonbject);
    }

    @Override
    public String parseJsonFromServer(JSONObject json) throws JSONException {
        return null;
    }
}
