/*
 * Static helpers that turn child-related JSON into Child, ChildPresence and ChildProfile objects
 * for the request classes in this package. Dates and times are parsed from strings with Joda-Time,
 * so a malformed value raises IllegalArgumentException rather than JSONException.
 */
package com.lanravio.common.network.children;

import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.ChildPresence;
import com.lanravio.common.pojo.ChildProfile;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildJsonParser {

    private ChildJsonParser() {
        // Util
    }

    public static ChildPresence parsePresence(JSONObject presence) throws JSONException {
        ChildPresence childPresence = new ChildPresence();
        // Carer defaults to 0 when absent; start, end, child, status and lateInformed are
        // required.
        childPresence.setCarerId(presence.optLong("carer", 0));
        childPresence.setStart(LocalDate.parse(presence.getString("start")));
        childPresence.setEnd(LocalDate.parse(presence.getString("end")));
        childPresence.setChildId(presence.getLong("child"));
        childPresence.setStatus(presence.getString("status"));
        childPresence.setLateInformed(presence.getBoolean("lateInformed"));

        return childPresence;
    }

    public static Child parseChild(JSONObject objChild) throws JSONException {
        Child child = new Child();

        child.setId(objChild.getInt("id"));
        child.setGroupId(objChild.getInt("group"));
        child.setName(objChild.getString("name"));
        // A null fallback, so a child without a nickname gets null rather than an empty string.
        child.setNickname(objChild.optString("nickname", null));
        child.setKindergartenId(objChild.getInt("kindergarten"));

        JSONObject profilePicture = objChild.getJSONObject("profilePicture");
        JSONArray picturesThumbnails = profilePicture.getJSONArray("thumbnails");
        // Scans the thumbnails from last to first and keeps the first one with width 256, which is
        // the last such entry in array order: widths [128, 256, 512, 256] select index 3. If none
        // matches, the URL stays unset. Each thumbnail checked before a match must have a width,
        // or JSONException is thrown.
        for (int selectedPhotoIndex = picturesThumbnails.length() - 1; selectedPhotoIndex >= 0; selectedPhotoIndex--) {
            JSONObject selectedPhoto = picturesThumbnails.getJSONObject(selectedPhotoIndex);
            if (selectedPhoto.getLong("width") == 256) {
                child.setProfilePictureUrl(selectedPhoto.getString("url"));
                break;
            }
        }

        return child;
    }

    public static ChildProfile parseProfile(JSONObject objProfile) throws JSONException {
        ChildProfile profile = new ChildProfile();
        // Only photoConsent is required; every other field is read only when its key is present,
        // so absent keys leave the profile's own defaults in place.
        if (objProfile.has("dropoffTime")) {
            profile.setDropoffTime(LocalTime.parse(objProfile.getString("dropoffTime")));
        }
        if (objProfile.has("pickupTime")) {
            profile.setPickupTime(LocalTime.parse(objProfile.getString("pickupTime")));
        }
        profile.setPhotoConsent(objProfile.getBoolean("photoConsent"));
        if (objProfile.has("dateOfBirth")) {
            profile.setDateOfBirth(LocalDate.parse(objProfile.getString("dateOfBirth")));
        }
        if (objProfile.has("socialSecurityNumber")) {
            profile.setSocialSecurityNumber(objProfile.getString("socialSecurityNumber"));
        }
        if (objProfile.has("streetAddress")) {
            profile.setStreetAddress(objProfile.optString("streetAddress", null));
        }
        if (objProfile.has("zipCode")) {
            profile.setZipCode(objProfile.optString("zipCode", null));
        }
        if (objProfile.has("city")) {
            profile.setCity(objProfile.optString("city", null));
        }
        if (objProfile.has("nativeLanguage")) {
            profile.setNativeLanguage(objProfile.optString("nativeLanguage", null));
        }
        if (objProfile.has("allergies")) {
            profile.setAllergies(objProfile.optString("allergies", null));
        }
        if (objProfile.has("diet")) {
            profile.setDiet(objProfile.optString("diet", null));
        }
        // child is optional here, so a profile without it leaves childId unset.
        if (objProfile.has("child")) {
            profile.setChildId(objProfile.getLong("child"));
        }
        return profile;
    }

}
