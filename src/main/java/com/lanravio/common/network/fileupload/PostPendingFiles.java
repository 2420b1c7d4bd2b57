package com.lanravio.common.network.fileupload;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.PendingFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reserves an upload slot on the server: the reply's id is later sent as pendingFileId and the
 * file bytes go to its uploadUrl (PutFile).
 */
public class PostPendingFiles extends Webservice<PendingFile> {

    public static PendingFile post() throws CommonKindieException {
        // The body is an empty JSON object. The reply carries the id and uploadUrl for the next
        // step.
        return new PostPendingFiles().postObjects("pending-files", new JSONObject());
    }

    @Override
    public PendingFile parseJsonFromServer(JSONObject json) throws JSONException {
        // Gson maps the reply onto PendingFile by field name.
        return new Gson().fromJson(json.toString(), PendingFile.class);
    }
}
