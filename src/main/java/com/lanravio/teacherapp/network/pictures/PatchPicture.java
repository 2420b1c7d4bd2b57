package com.lanravio.teacherapp.network.pictures;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.album.PictureParser;
import com.lanravio.common.pojo.GalleryPicture;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchPicture extends Webservice<GalleryPicture> {

    /**
     * Patch child tag
     * @param pictureUrl Picture url
     * @param action Action
     * @param child Child
     * @param x X
     * @param y Y
     * @param width Width
     * @param height Height
     * @return Gallery picture
     * @throws CommonKindieException Incorrect data
     */
    public static GalleryPicture patchChildTag(String pictureUrl, String action, long child, int x, int y, int width, int height) throws CommonKindieException {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("child", child);
            // The tag box is sent only when both width and height are non-zero; a zero in either
            // sends just action and child, and x and y are dropped too.
            if (width != 0 && height != 0) {
                json.put("x", x);
                json.put("y", y);
                json.put("width", width);
                json.put("height", height);
            }
        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }
        PatchPicture patchPicture = new PatchPicture();
        // Patches the picture's own url; the server returns the updated picture, parsed like
        // gallery entries.
        return patchPicture.patchObjects(json, pictureUrl);
    }

    @Override
    public GalleryPicture parseJsonFromServer(JSONObject json) throws JSONException {
        return PictureParser.parsePicture(json);
    }
}
