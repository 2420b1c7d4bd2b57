/*
 * Fetches lists of album pictures through the inherited paging base and turns each response into a
 * PictureList. Every static helper builds a fresh instance and differs only in the request path or
 * URL. All of them share parsing in parseJsonFromServer, which hands each picture object to
 * PictureParser.
 */
package com.lanravio.common.network.album;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.GetPaginatedResource;
import com.lanravio.common.pojo.PictureList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPictures extends GetPaginatedResource<PictureList> {

    /**
     * Caps the result at 18 through the query parameter; the child variant asks for 27, and the
     * group and teacher variants send no limit.
     */
    public static PictureList getPictures() throws CommonKindieException {
        return new GetPictures().getObjects("pictures?max=18");
    }


    /**
     * Takes a complete URL instead of a path relative to the service.
     */
    public static PictureList getPictures(String url) throws CommonKindieException {
        return new GetPictures().getObjectsFromUrl(url);
    }

    public static PictureList getPictures(long childId) throws CommonKindieException {
        return new GetPictures().getObjects("children/" + childId + "/pictures?max=27");
    }

    public static PictureList getGroupPictures(long groupId) throws CommonKindieException {
        return new GetPictures().getObjects("pictures/group/" + groupId);
    }

    public static PictureList getTeacherPictures(long teacherId) throws CommonKindieException {
        return new GetPictures().getObjects("pictures/teacher/" + teacherId);
    }

    /**
     * Throws JSONException if the root lacks a pictures array or any element misses a field
     * PictureParser requires; an empty array gives an empty list.
     */
    @Override
    public PictureList parseJsonFromServer(JSONObject root) throws JSONException {
        PictureList pictureList = new PictureList();

        JSONArray pictures = root.getJSONArray("pictures");
        for (int index = 0; index < pictures.length(); index++) {
            JSONObject picture = pictures.getJSONObject(index);
            pictureList.getPictures().add(PictureParser.parsePicture(picture));
        }

        return pictureList;
    }

}
