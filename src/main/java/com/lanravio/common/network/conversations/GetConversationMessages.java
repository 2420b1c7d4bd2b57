/*
 * Retrieves messages of a conversation as a MessagesWrapper parsed with Gson. The three entry
 * points differ only in how the request is addressed: from the start, from a given message index,
 * or by a ready-made link.
 */
package com.lanravio.common.network.conversations;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.GetPaginatedResource;
import com.lanravio.common.pojo.MessagesWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConversationMessages extends GetPaginatedResource<MessagesWrapper> {

    /**
     * messageId goes into lastMessageIndex, so with conversation 5 and message 20 the path is
     * conversations/5/messages?lastMessageIndex=20.
     */
    public static MessagesWrapper getMessages(long conversationId, long messageId) throws CommonKindieException {
        final GetConversationMessages instance = new GetConversationMessages();
        return instance.getObjectsV2("conversations/" + conversationId + "/messages?lastMessageIndex=" + messageId);
    }

    public static MessagesWrapper getMessages(long conversationId) throws CommonKindieException {
        final GetConversationMessages instance = new GetConversationMessages();
        return instance.getObjectsV2("conversations/" + conversationId + "/messages");
    }

    /**
     * The link is requested as is through getObjectsFromUrl rather than built from ids.
     */
    public static MessagesWrapper getMessagesByLink(String link) throws CommonKindieException {
        final GetConversationMessages instance = new GetConversationMessages();
        return instance.getObjectsFromUrl(link);
    }

    @Override
    public MessagesWrapper parseJsonFromServer(JSONObject input) throws JSONException {
        Gson gson = new Gson();
        return gson.fromJson(input.toString(), MessagesWrapper.class);
    }
}
