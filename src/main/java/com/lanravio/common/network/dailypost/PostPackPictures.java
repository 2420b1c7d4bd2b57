/*
 * Serializes daily picture requests into a JSON array and posts it to pack-pictures through the
 * inherited postArray. Each element carries format, pendingFileId, caption and a children array of
 * single-key {child} objects. Both the object and array reply hooks delegate to
 * PackPicturesParser.
 */
package com.lanravio.common.network.dailypost;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.curriculum.net.curiculum.DailyChild;
import com.lanravio.common.pojo.curriculum.net.curiculum.RequestDailyPicture;
import com.lanravio.common.pojo.curriculum.net.curiculum.ResponseDailyPicture;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPackPictures extends Webservice<List<ResponseDailyPicture>> {

    public static List<ResponseDailyPicture> post(List<RequestDailyPicture> requestPicture) throws CommonKindieException {
        PostPackPictures postPostPackPictures = new PostPackPictures();
        JSONArray jsonArray = new JSONArray();
        // An empty request list posts an empty array.
        for (RequestDailyPicture requestDailyPicture : requestPicture) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("format", requestDailyPicture.getFormat());
                jsonObject.put("pendingFileId", requestDailyPicture.getPendingFileId());
                jsonObject.put("caption", requestDailyPicture.getCaption());
                JSONArray jsonArrayChild = new JSONArray();
                // getChildren must not be null; an empty list gives an empty children array.
                for (DailyChild child : requestDailyPicture.getChildren()) {
                    JSONObject jsonChild = new JSONObject();
                    jsonChild.put("child", child.getChild());
                    jsonArrayChild.put(jsonChild);
                }
                jsonObject.put("children", jsonArrayChild);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        String path = "pack-pictures";
        return postPostPackPictures.postArray(path, jsonArray);
    }


    @Override
    public List<ResponseDailyPicture> parseJsonFromServer(JSONObject json) throws JSONException {
        return PackPicturesParser.parsePackPictures(json);
    }

    @Override
    public List<ResponseDailyPicture> parseJsonArrayFromServer(JSONArray json) {
        return PackPicturesParser.parsePackPictures(json);
    }

}
