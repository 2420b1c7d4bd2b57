/*
 * Deletes a gallery picture on the server by its hash, and does so only for pictures whose format
 * is JPEG.
 */
package com.lanravio.common.network.pictures;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.GalleryPicture;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletePicture extends Webservice<Void> {

    public static void deletePicture(GalleryPicture pic) throws CommonKindieException {
        DeletePicture senderClient = new DeletePicture();
        // Any other format, or a null format, sends no request and returns without error. A JPEG
        // picture with hash h targets pictures/h.jpg.
        if ("JPEG".equals(pic.getFormat())) {
            senderClient.deleteObjects("pictures/" + pic.getHash() + ".jpg");
        }
    }

    @Override
    public Void parseJsonFromServer(JSONObject json) throws JSONException {
        return null;
    }
}
