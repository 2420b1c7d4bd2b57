/*
 * Maps one journal post onto JournalPost and builds its picture list inline. id and time are
 * required, the text defaults to empty, and the pictures are read from an optional array.
 */
package com.lanravio.common.network.journalposts;

import com.lanravio.common.pojo.JournalPost;
import com.lanravio.common.pojo.JournalPostPicture;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a journal post onto JournalPost: id, text, time (ISO date-time) and its pictures
 * ({hash, format, url, previewURL, caption}).
 */
public class JournalPostJsonParser {

    /**
     * Only static methods; no instances.
     */
    private JournalPostJsonParser() { }

    public static JournalPost parseJson(JSONObject json) throws JSONException {
        JournalPost post = new JournalPost();
        post.setId(json.getLong("id"));
        post.setText(json.optString("text", ""));
        // time must be an ISO date-time; the journal orders the post by it.
        post.setTime(DateTime.parse(json.getString("time")));

        List<JournalPostPicture> pictures = new ArrayList<>();
        JSONArray jsonPictures = json.optJSONArray("pictures");
        // A missing pictures array gives an empty list, never null.
        for (int i = 0; jsonPictures != null && i < jsonPictures.length(); i++) {
            JSONObject jsonPicture = jsonPictures.getJSONObject(i);
            JournalPostPicture picture = new JournalPostPicture();
            // hash and format are required for each picture, so one incomplete picture fails the
            // whole post with JSONException.
            picture.setHash(jsonPicture.getString("hash"));
            picture.setFormat(jsonPicture.getString("format"));
            // url and caption are optional and become null when missing.
            picture.setUrl(jsonPicture.optString("url", null));
            picture.setCaption(jsonPicture.optString("caption", null));
            pictures.add(picture);
        }
        post.setJournalPostPictures(pictures);
        return post;
    }
}
