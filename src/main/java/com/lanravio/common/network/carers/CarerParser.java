/*
 * Maps carer JSON into ChildCarer objects for two response shapes. parseCarer reads a child-carer
 * entry whose keys carry a carer prefix, and parseSingleCarer reads a carer record with plain
 * keys. Both pass the nested profile picture object to Gson, which fills ProfilePicture by field
 * name.
 */
package com.lanravio.common.network.carers;

import com.google.gson.Gson;
import com.lanravio.common.pojo.ChildCarer;
import com.lanravio.common.pojo.event.ProfilePicture;

import org.json.JSONException;
import org.json.JSONObject;

public class CarerParser {

    private CarerParser() {

    }

    /**
     * Reads one element of a child's carer list. Both ids, the name, the type and the five boolean
     * flags are required and throw JSONException when missing. The optional text fields become
     * empty strings when absent.
     */
    public static ChildCarer parseCarer(JSONObject carer) throws JSONException {
        ChildCarer childCarer = new ChildCarer();

        childCarer.setId(carer.getInt("carer"));
        childCarer.setChildId(carer.getInt("child"));
        childCarer.setEmail(carer.optString("carerEmail"));
        childCarer.setName(carer.getString("carerName"));
        childCarer.setType(carer.getString("type"));
        childCarer.setPickupPermission(carer.getBoolean("pickupPermission"));
        childCarer.setOccupation(carer.optString("carerOccupation"));
        childCarer.setPlaceOfWork(carer.optString("carerPlaceOfWork"));
        childCarer.setWorkPhoneNumber(carer.optString("carerWorkPhoneNumber"));
        childCarer.setHomePhoneNumber(carer.optString("carerHomePhoneNumber"));
        childCarer.setMobilePhoneNumber(carer.optString("carerMobilePhoneNumber"));
        childCarer.setNativeLanguage(carer.optString("carerNativeLanguage"));
        childCarer.setContactDetailsPublic(carer.getBoolean("carerContactDetailsPublic"));
        childCarer.setReadonly(carer.getBoolean("readOnly"));
        childCarer.setDefaultConversationParty(carer.getBoolean("defaultConversationParty"));
        childCarer.setOpenForCarerChats(carer.getBoolean("openForCarerChats"));

        // The profile picture object is required; it is turned back into a string so that Gson can
        // bind it to ProfilePicture.
        Gson gson = new Gson();
        JSONObject json = carer.getJSONObject("carerProfilePicture");
        ProfilePicture profilePicture = gson.fromJson(json.toString(), ProfilePicture.class);
        childCarer.setCarerProfilePicture(profilePicture);

        return childCarer;
    }

    /**
     * Reads no keys for childId, type, pickup permission, read-only or default conversation party,
     * so these stay unset. It adds unread event and message counts, which default to 0. Email is
     * required here, unlike in parseCarer.
     */
    public static ChildCarer parseSingleCarer(JSONObject carer) throws JSONException {
        ChildCarer childCarer = new ChildCarer();

        childCarer.setId(carer.getInt("id"));
        childCarer.setEmail(carer.getString("email"));
        childCarer.setName(carer.getString("name"));
        childCarer.setOccupation(carer.optString("occupation"));
        childCarer.setPlaceOfWork(carer.optString("placeOfWork"));
        childCarer.setWorkPhoneNumber(carer.optString("workPhoneNumber"));
        childCarer.setHomePhoneNumber(carer.optString("homePhoneNumber"));
        childCarer.setMobilePhoneNumber(carer.optString("mobilePhoneNumber"));
        childCarer.setUnreadEvents(carer.optInt("unreadEvents"));
        childCarer.setUnreadMessages(carer.optInt("unreadMessages"));
        childCarer.setNativeLanguage(carer.optString("nativeLanguage"));
        childCarer.setContactDetailsPublic(carer.getBoolean("contactDetailsPublic"));
        childCarer.setOpenForCarerChats(carer.getBoolean("openForCarerChats"));

        Gson gson = new Gson();
        JSONObject json = carer.getJSONObject("profilePicture");
        ProfilePicture profilePicture = gson.fromJson(json.toString(), ProfilePicture.class);
        childCarer.setCarerProfilePicture(profilePicture);

        return childCarer;
    }

}
