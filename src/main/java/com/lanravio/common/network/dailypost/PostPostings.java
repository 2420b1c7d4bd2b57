/*
 * Publishes a PostUploading by turning it into JSON with Gson, rewrapping that as a JSONObject and
 * posting it. The reply is mapped back into a PostUploading with Gson. post chooses between two
 * endpoints by its flag, while postEducator always uses the educator publish path.
 */
package com.lanravio.common.network.dailypost;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.curriculum.net.curiculum.PostUploading;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPostings extends Webservice<PostUploading> {

    public static PostUploading post(PostUploading postUploading, boolean isFromForm) throws CommonKindieException {

        PostPostings postPostings = new PostPostings();

        Gson gson = new Gson();
        String jsonPost = gson.toJson(postUploading);
        JSONObject jsonbject = null;
        try {
            jsonbject = new JSONObject(jsonPost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // true sends to post-review/learning; false sends to curriculums/app/publish-post.
        return isFromForm ? postPostings.postObjects("post-review/learning", jsonbject) : postPostings.postObjects("curriculums/app/publish-post", jsonbject);
    }

    public static PostUploading postEducator(PostUploading postUploading) throws CommonKindieException {

        PostPostings postPostings = new PostPostings();
        Gson gson = new Gson();
        String jsonPost = gson.toJson(postUploading);
        JSONObject jsonbject = null;
        try {
            jsonbject = new JSONObject(jsonPost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String path = "curriculums/app/educator/publish-post";
        return postPostings.postObjects(path, jsonbject);

    }

    @Override
    public PostUploading parseJsonFromServer(JSONObject json) throws JSONException {
        Gson gson = new Gson();

        String jsonString = json.toString();

        return gson.fromJson(jsonString, PostUploading.class);
    }


}
