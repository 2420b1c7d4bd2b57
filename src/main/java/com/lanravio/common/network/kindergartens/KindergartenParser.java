/*
 * Maps one kindergarten JSON object onto a Kindergarten field by field, then picks a profile
 * picture URL from an optional thumbnail list. GetKindergarten uses it for single fetches, and
 * GetKindergartens uses it for each element of the list response.
 */
package com.lanravio.common.network.kindergartens;

import com.lanravio.common.pojo.Kindergarten;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KindergartenParser {

    private KindergartenParser() {
    }

    public static Kindergarten parseKindergarten(JSONObject jsonObject) throws JSONException {
        Kindergarten kindergarten = new Kindergarten();
        // Each get call here throws JSONException if its key is missing or has the wrong type, so
        // all of these fields are required. The time zone key is spelled timeZone while the setter
        // is setTimezone.
        kindergarten.setId(jsonObject.getInt("id"));
        kindergarten.setName(jsonObject.getString("name"));
        kindergarten.setTeacherEmail(jsonObject.getString("teacherEmail"));
        kindergarten.setManagerEmail(jsonObject.getString("managerEmail"));
        kindergarten.setTimezone(jsonObject.getString("timeZone"));
        kindergarten.setTelephoneNumber(jsonObject.getString("telephoneNumber"));
        kindergarten.setAddress(jsonObject.getString("address"));
        kindergarten.setDefaultAttendance(jsonObject.getString("defaultAttendance"));
        kindergarten.setPresenceLockDays(jsonObject.getInt("presenceLockDays"));
        kindergarten.setPresenceLockHours(jsonObject.getInt("presenceLockHours"));
        kindergarten.setLateInformed(jsonObject.getBoolean("lateInformed"));

        // Parses profile picture
        JSONObject profilePicture = jsonObject.optJSONObject("profilePicture");
        JSONArray profilePictureThumbnails = profilePicture == null ? null : profilePicture.optJSONArray("thumbnails");
        // Scans thumbnails from last to first and keeps the first one with width 256. For widths
        // [64, 256, 512] it checks 512, then 256, and stops there. When profilePicture or
        // thumbnails is absent, the start index is -1, the body never runs and the URL stays
        // unset.
        for (int i = profilePictureThumbnails == null ? -1 : profilePictureThumbnails.length() - 1; i >= 0; i--) {
            JSONObject p = profilePictureThumbnails.getJSONObject(i);
            if (p.getLong("width") == 256) {
                kindergarten.setProfilePictureUrl(p.getString("url"));
                break;
            }
        }
        return kindergarten;
    }

}
