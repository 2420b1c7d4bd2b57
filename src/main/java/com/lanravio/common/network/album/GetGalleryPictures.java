/*
 * Fetches at most one picture for a child through children/{id}/pictures?max=1. The first element
 * of the response's pictures array is mapped to a GalleryPicture with Gson.
 */
package com.lanravio.common.network.album;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.GalleryPicture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGalleryPictures extends Webservice<GalleryPicture> {

    public static GalleryPicture getOnePictures(long  childId) throws CommonKindieException {
        GetGalleryPictures gp = new GetGalleryPictures();
        return gp.getObjects("children/"+childId+"/pictures?max=1");
    }

    @Override
    public GalleryPicture parseJsonFromServer(JSONObject input) throws JSONException {
        JSONArray pictures = input.getJSONArray("pictures");
        // An empty pictures array makes getJSONObject(0) throw a JSONException.
        input = pictures.getJSONObject(0);
        Gson gson = new Gson();
        GalleryPicture picture = gson.fromJson(input.toString(), GalleryPicture.class);
        return picture;
    }
}
