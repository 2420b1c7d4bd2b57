package com.lanravio.teacherapp.network.pictures;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.album.PictureParser;
import com.lanravio.teacherapp.pojo.AlbumPictureModel;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPreviewPictures extends Webservice<AlbumPictureModel> {
    /**
     * Default number of pictures fetched when no max is given.
     */
    private static final int PREVIEW_COUNT = 4;

    /**
     * Appended to the path as a query string, e.g. max 4 gives "?max=4".
     */
    private static final String MAX_PATTENR = "?max=%d";


    /**
     * Load primary group part
     * @param groupId Group id
     * @param max Max
     * @return Album model
     * @throws CommonKindieException Incorrect parsing
     */
    public static AlbumPictureModel loadPrimaryGroupPart(long groupId, int max) throws CommonKindieException {
        GetPreviewPictures previewPictures = new GetPreviewPictures();
        return previewPictures.getObjects("pictures/group/" + groupId + String.format(Locale.ENGLISH, MAX_PATTENR, max));
    }

    /**
     * Load primary group part
     * @param groupId Group id
     * @return Album model
     * @throws CommonKindieException Incorrect parsing
     */
    public static AlbumPictureModel loadPrimaryGroupPart(long groupId) throws CommonKindieException {
        return loadPrimaryGroupPart(groupId, PREVIEW_COUNT);
    }

    /**
     * Load primary teacher part
     * @param teacherId Teacher id
     * @param max Max
     * @return Album model
     * @throws CommonKindieException Incorrect parsing
     */
    public static AlbumPictureModel loadPrimaryTeacherPart(long teacherId, int max) throws CommonKindieException {
        GetPreviewPictures previewPictures = new GetPreviewPictures();
        return previewPictures.getObjects("pictures/teacher/" + teacherId + String.format(Locale.ENGLISH, MAX_PATTENR, max));
    }

    /**
     * Load primary teacher part
     * @param teacherId Teacher id
     * @return Album model
     * @throws CommonKindieException Incorrect parsing
     */
    public static AlbumPictureModel loadPrimaryTeacherPart(long teacherId) throws CommonKindieException {
        return loadPrimaryTeacherPart(teacherId, PREVIEW_COUNT);
    }

    /**
     * Load primary part
     * @return Album model
     * @throws CommonKindieException Incorrect parsing
     */
    public static AlbumPictureModel loadPrimaryPart() throws CommonKindieException {
        return loadPrimaryPart(PREVIEW_COUNT);
    }

    /**
     * Load primary part
     * @param max Max picture
     * @return Album model
     * @throws CommonKindieException Incorrect parsing
     */
    public static AlbumPictureModel loadPrimaryPart(int max) throws CommonKindieException {
        GetPreviewPictures previewPictures = new GetPreviewPictures();
        // The trailing slash gives "pictures/?max=4", unlike the group and teacher paths which
        // have no slash before the query.
        return previewPictures.getObjects("pictures/" + String.format(Locale.ENGLISH, MAX_PATTENR, max));
    }


    @Override
    public AlbumPictureModel parseJsonFromServer(JSONObject json) throws JSONException {
        AlbumPictureModel albumGridPictureModel = new AlbumPictureModel();
        // A missing pictures key throws JSONException; an empty array gives a model with no
        // pictures.
        JSONArray picturesArray = json.getJSONArray("pictures");
        for (int i = 0; i < picturesArray.length(); i++) {
            JSONObject pictureJson = picturesArray.getJSONObject(i);
            // Adds into the model's own list, so getPictures must return a mutable list.
            albumGridPictureModel.getPictures().add(PictureParser.parsePicture(pictureJson));
        }
        return albumGridPictureModel;
    }





}
