/*
 * Creates a gallery picture from a file already uploaded under pendingFileId. post builds a JSON
 * body with a fixed JPEG format, the caption and one entry per tagged child, then sends it to
 * pictures. parseJsonFromServer reads the server's reply through PictureParser. Errors while
 * building the JSON are rethrown as CommonKindieException.
 */
package com.lanravio.common.network.pictures;

import android.util.Log;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.album.PictureParser;
import com.lanravio.common.pojo.ChildTag;
import com.lanravio.common.pojo.GalleryPicture;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostPicture extends Webservice<GalleryPicture> {

    public static GalleryPicture post(String pendingFileId, String caption, List<ChildTag> childTags) throws CommonKindieException {
        try {
            PostPicture senderClient = new PostPicture();
            JSONObject json = new JSONObject();
            json.put("format", "JPEG");
            json.put("pendingFileId", pendingFileId);
            json.put("caption", caption);

            JSONArray childIdAudit= new JSONArray();

            // childTags must not be null. An empty list sends an empty children array.
            for (ChildTag childInfo: childTags) {
                JSONObject childId = new JSONObject();

                childId.put("child",childInfo.getChildId());

                // Adds the tag position if it has a size
                if (childInfo.getWidth() > 0 && childInfo.getHeight() > 0) {
                    childId.put("x", childInfo.getX());
                    childId.put("y", childInfo.getY());
                    childId.put("width", childInfo.getWidth());
                    childId.put("height", childInfo.getHeight());
                }

                childIdAudit.put(childId);
            }

            json.put("children", childIdAudit);

            Log.d("myLogs","json picture = "+json);

            return senderClient.postObjects("pictures", json);

        } catch (JSONException e) {
            throw new CommonKindieException(e);

        }
    }

    @Override
    public GalleryPicture parseJsonFromServer(JSONObject json) throws JSONException {
        return PictureParser.parsePicture(json);
    }
}
