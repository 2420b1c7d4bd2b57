/*
 * Turns server JSON into conversation objects. A whole conversation is mapped by Gson from the
 * object's text. A party is filled field by field, and its profile picture is picked from a list
 * of thumbnails. Both methods are static, and the private constructor throws, so the class is
 * never instantiated.
 */
package com.lanravio.common.network.conversations;

import com.google.gson.Gson;
import com.lanravio.common.pojo.Conversation;
import com.lanravio.common.pojo.ConversationParty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationParser {

    private static final String MESSAGES_FIELD = "messages";

    private ConversationParser() {
        throw new IllegalStateException("Utility class");
    }

    public static Conversation parseConversation(JSONObject data) throws JSONException {
        return new Gson().fromJson(data.toString(), Conversation.class);
    }

    public static ConversationParty parseConversationParty(JSONObject data) throws JSONException {
        ConversationParty item = new ConversationParty();
        // "index" is optional and becomes 0 when absent. The other fields and
        // profilePicture.thumbnails are required, and a missing one throws JSONException.
        item.setIndex(data.optInt("index"));
        item.setPartyId(data.getInt("partyId"));
        item.setType(data.getString("type"));
        item.setName(data.getString("name"));

        JSONObject picture = data.getJSONObject("profilePicture");
        JSONArray thumbnailJsonArray = picture.getJSONArray("thumbnails");
        // Scans the thumbnails from last to first and keeps the first one whose width is exactly
        // 256. If none matches, the picture URL is left unset.
        for (int i = thumbnailJsonArray.length() - 1; i >= 0; i--) {
            JSONObject thumbnail = thumbnailJsonArray.getJSONObject(i);
            long width = thumbnail.getLong("width");
            if (width == 256) {
                item.setProfilePictureUrl(thumbnail.getString("url"));
                break;
            }
        }
        return item;
    }

}
