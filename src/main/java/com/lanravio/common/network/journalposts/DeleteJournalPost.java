/*
 * Deletes a learning post by id with deleteObjects on curriculums/app/learning-post/{id}. Any
 * response body is discarded, because parseJsonFromServer returns null.
 */
package com.lanravio.common.network.journalposts;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteJournalPost extends Webservice<Void> {
    public static Void deletePost(long parseLong) throws CommonKindieException {
        return new DeleteJournalPost().deleteObjects("curriculums/app/learning-post/" +parseLong);
    }

    @Override
    public Void parseJsonFromServer(JSONObject json) throws JSONException {
        return null;
    }
}
