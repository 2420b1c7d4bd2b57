/*
 * Replaces the text of one message in a conversation with a PUT request. The reply body is
 * ignored.
 */
package com.lanravio.common.network.conversations;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class PutConversation extends Webservice<Void> {
    /**
     * lastMessageIndex is the path segment naming the message to edit; JSONException is not
     * wrapped here.
     */
    public static void editMessage(long conversationId, long lastMessageIndex, String text) throws CommonKindieException, JSONException {
        PutConversation pc = new PutConversation();
        JSONObject json = new JSONObject();
        json.put("text", text);
        pc.putObjectsV2("conversations/"+conversationId+"/messages/"+lastMessageIndex, json);
    }

    @Override
    public Void parseJsonFromServer(JSONObject input) throws JSONException {
        return null;
    }
}
