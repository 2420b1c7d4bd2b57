/*
 * Fetches one conversation by id through the shared Webservice base, which hands the response body
 * to parseJsonFromServer to be mapped by Gson.
 */
package com.lanravio.common.network.conversations;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConversation extends Webservice<Conversation> {

    public static Conversation getConversation(long conversationId) throws CommonKindieException {
        // For id 42 the request path is "conversations/42", fetched with getObjectsV2.
        return new GetConversation().getObjectsV2("conversations/" + conversationId);
    }

    @Override
    public Conversation parseJsonFromServer(JSONObject data) throws JSONException {
        return new Gson().fromJson(data.toString(), Conversation.class);
    }
}
