package com.lanravio.common.network.dailypost;

import android.util.Log;

import com.google.gson.Gson;
import com.lanravio.common.pojo.curriculum.net.curiculum.ResponseDailyPicture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the pictures created by a pack-pictures request ({hash, format, ...} each), sent either
 * as a bare array or as an object holding a "pictures" array.
 */
public class PackPicturesParser {

    /**
     * An object holding "pictures" goes to the array form. Any other object is read as one
     * picture, giving a list of one.
     */
    public static List<ResponseDailyPicture> parsePackPictures(JSONObject json) throws JSONException {
        if (json.has("pictures")) {
            // A "pictures" key that holds null or a non-array throws JSONException.
            return parsePackPictures(json.getJSONArray("pictures"));
        }
        List<ResponseDailyPicture> pictures = new ArrayList<>();
        pictures.add(new Gson().fromJson(json.toString(), ResponseDailyPicture.class));
        return pictures;
    }

    /**
     * An entry that is not an object is skipped.
     */
    public static List<ResponseDailyPicture> parsePackPictures(JSONArray json) {
        List<ResponseDailyPicture> pictures = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            try {
                // Only JSONException from getJSONObject is caught. That entry is logged and
                // skipped, so the list can be shorter than the array.
                pictures.add(new Gson().fromJson(json.getJSONObject(i).toString(), ResponseDailyPicture.class));
            } catch (JSONException e) {
                Log.e(PackPicturesParser.class.getName(), "unable to parse picture " + i, e);
            }
        }
        return pictures;
    }
}
