/*
 * Converts picture JSON objects into GalleryPicture or JournalGalleryPicture instances, including
 * the child tags placed on each picture. Both public parsers read the same base fields and share
 * parseChildTag for the children array. The journal variant also reads creation and modification
 * timestamps.
 */
package com.lanravio.common.network.album;

import com.lanravio.common.pojo.ChildTag;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.pojo.JournalGalleryPicture;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureParser {

    private static final String HEIGHT_FIELD = "height";
    private static final String WIDTH_FIELD = "width";

    private PictureParser() {

    }

    /**
     * Hash, format, links.self and the children array are required and throw JSONException when
     * absent. url, previewURL and caption fall back to an empty string, and height and width fall
     * back to 0.
     */
    public static GalleryPicture parsePicture(JSONObject picture) throws JSONException {
        GalleryPicture galleryPicture = new GalleryPicture();

        galleryPicture.setHash(picture.getString("hash"));
        galleryPicture.setUrl(picture.optString("url"));
        galleryPicture.setPreviewURL(picture.optString("previewURL"));
        galleryPicture.setHeight(picture.optInt(HEIGHT_FIELD));
        galleryPicture.setWidth(picture.optInt(WIDTH_FIELD));
        galleryPicture.setCaption(picture.optString("caption"));
        galleryPicture.setFormat(picture.getString("format"));
        JSONObject links = picture.getJSONObject("links");
        galleryPicture.setLink(links.getString("self"));
        galleryPicture.setChildTags(parseChildTag(picture.getJSONArray("children")));

        return galleryPicture;
    }

    public static JournalGalleryPicture parseJournalGalleryPicture(JSONObject picture) throws JSONException {
        JournalGalleryPicture galleryPicture = new JournalGalleryPicture();

        galleryPicture.setHash(picture.getString("hash"));
        galleryPicture.setUrl(picture.optString("url"));
        galleryPicture.setPreviewURL(picture.optString("previewURL"));
        galleryPicture.setHeight(picture.optInt(HEIGHT_FIELD));
        galleryPicture.setWidth(picture.optInt(WIDTH_FIELD));
        galleryPicture.setCaption(picture.optString("caption"));
        galleryPicture.setFormat(picture.getString("format"));
        JSONObject links = picture.getJSONObject("links");
        galleryPicture.setLink(links.getString("self"));
        // created and modified must be present and in a form Joda's DateTime accepts; a malformed
        // value raises IllegalArgumentException rather than JSONException.
        galleryPicture.setCreated(new DateTime(picture.getString("created")));
        galleryPicture.setModified(new DateTime(picture.getString("modified")));
        galleryPicture.setChildren(parseChildTag(picture.getJSONArray("children")));

        return galleryPicture;
    }

    /**
     * Builds one ChildTag per array element, and an empty array yields an empty list. Geometry
     * fields default to 0 when missing, while child, picture and carersIds are required, so a
     * single incomplete tag fails the whole picture.
     */
    private static List<ChildTag> parseChildTag(JSONArray array) throws JSONException {
        List<ChildTag> childTags = new ArrayList<>();
        for (int index = 0; index < array.length(); index++) {
            JSONObject item = array.getJSONObject(index);
            ChildTag childTag = new ChildTag();
            childTag.setHeight(item.optInt("height"));
            childTag.setX(item.optInt("x"));
            childTag.setY(item.optInt("y"));
            childTag.setWidth(item.optInt("width"));
            childTag.setChildId(item.getLong("child"));
            childTag.setPictureId(item.getLong("picture"));
            JSONArray carersIdJson = item.getJSONArray("carersIds");
            // Sized to the JSON array length, so a tag with carersIds [4, 9] yields a two-element
            // list in the same order.
            List<Long> carersId = new ArrayList<>(carersIdJson.length());
            for (int i = 0; i < carersIdJson.length(); i++) {
                carersId.add(carersIdJson.getLong(i));
            }
            childTag.setCarerIds(carersId);

            childTags.add(childTag);
        }

        return childTags;
    }

}
