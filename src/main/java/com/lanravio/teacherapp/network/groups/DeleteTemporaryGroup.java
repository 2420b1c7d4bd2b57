package com.lanravio.teacherapp.network.groups;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteTemporaryGroup extends Webservice<Void> {

    /**
     * @param url A url to work with
     * @throws CommonKindieException Request failed
     */
    public static Void deleteGroupAssignment(String url) throws CommonKindieException {
        // Deletes by full url rather than a path relative to the service base, so the caller must
        // pass the url the server gave earlier.
        DeleteTemporaryGroup deleteTemporaryGroup = new DeleteTemporaryGroup();
        deleteTemporaryGroup.deleteObjectsAtUrl(url);
        // Always returns null; any failure surfaces only as the thrown exception.
        return null;
    }

    @Override
    public Void parseJsonFromServer(JSONObject json) throws JSONException {
        // no message from server in response
        return null;
    }
}
