/*
 * Registers a pending file as a profile picture. It posts pendingFileId and a server format, taken
 * from the photo's path, to profile-pictures, then maps the reply to a ProfilePicture with Gson.
 */
package com.lanravio.common.network.carers;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.event.ProfilePicture;
import com.lanravio.common.utils.FormatUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCarerPhoto extends Webservice<ProfilePicture> {
    public static ProfilePicture uploadPicture(String pendingFileId, File photo) throws CommonKindieException {
        UploadCarerPhoto ucp = new UploadCarerPhoto();
        JSONObject json = new JSONObject();
        try {
            json.put("pendingFileId",pendingFileId);
            // Only the file's path is read here, to pick the format; no file content goes into
            // this request.
            json.put("format", FormatUtils.getServerFormat(FormatUtils.getFormat(photo.getAbsolutePath())));
        } catch (JSONException e) {
            // Wrapping the JSONException means callers only have to handle CommonKindieException.
            throw new CommonKindieException(e);
        }
        return ucp.postObjects("profile-pictures", json);
    }

    @Override
    public ProfilePicture parseJsonFromServer(JSONObject input) throws JSONException {
        Gson gson = new Gson();
        return gson.fromJson(input.toString(), ProfilePicture.class);
    }
}
