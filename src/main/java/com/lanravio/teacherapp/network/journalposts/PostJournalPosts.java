/*
 * Publishes a journal post for one or more children. post gathers the child ids, the text and the
 * picture hashes into one JSON body and sends it to one of two paths. The shared journal post
 * parser turns the reply into a JournalPost.
 */
package com.lanravio.teacherapp.network.journalposts;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.journalposts.JournalPostJsonParser;
import com.lanravio.common.pojo.JournalPost;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostJournalPosts extends Webservice<JournalPost> {

    /**
     * Post journal posts
     * @param ids Ids
     * @param text Text
     * @param pictureHashes Picture hashes
     * @param review Review
     * @return JournalPost
     * @throws CommonKindieException Incorrect data
     */
    public static JournalPost post(Collection<Long> ids, String text, Collection<String> pictureHashes, boolean review) throws CommonKindieException {
        PostJournalPosts postJournalPosts = new PostJournalPosts();

        JSONObject postedJson = new JSONObject();
        JSONArray childrenArray = new JSONArray();

        // Empty collections still produce empty children or pictures arrays rather than leaving
        // the keys out.
        for (Long id : ids) {
            childrenArray.put(id);
        }

        try {
            postedJson.put("children", childrenArray);
            postedJson.put("text", text);

            JSONArray picturesArray = new JSONArray();
            for (String pictureHash : pictureHashes) {
                JSONObject pictureJson = new JSONObject();
                pictureJson.put("hash", pictureHash);
                // Every picture is declared as JPEG whatever its hash; for hashes {"a","b"} the
                // array becomes [{"hash":"a","format":"JPEG"},{"hash":"b","format":"JPEG"}].
                pictureJson.put("format", "JPEG");
                picturesArray.put(pictureJson);
            }
            postedJson.put("pictures", picturesArray);

        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }

        // The review flag changes only the target path, post-review/journal instead of
        // journal-posts; the body is the same.
        if (review) {
            return postJournalPosts.postObjects("post-review/journal", postedJson);
        }else {
            return postJournalPosts.postObjects("journal-posts", postedJson);
        }
    }

    @Override
    public JournalPost parseJsonFromServer(JSONObject json) throws JSONException {
        return JournalPostJsonParser.parseJson(json);
    }
}
