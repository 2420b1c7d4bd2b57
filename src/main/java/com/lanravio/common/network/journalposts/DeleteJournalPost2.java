/*
 * Deletes a journal post by id with deleteObjects on journal-posts/{id}, a different path from the
 * learning-post delete. Any response body is discarded and null is returned.
 */
package com.lanravio.common.network.journalposts;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteJournalPost2 extends Webservice<Void> {
    public static Void deletePost(long parseLong) throws CommonKindieException {
        return new DeleteJournalPost2().deleteObjects("journal-posts/" +parseLong);
    }

    @Override
    public Void parseJsonFromServer(JSONObject json) throws JSONException {
        return null;
    }
}
