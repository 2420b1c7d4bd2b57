/*
 * Changes conversation state through PATCH requests to conversations/{id}, and deletes several
 * conversations in one request. Replies are read into a ConversationPatchResponse that carries
 * either a messagesRead count or a lastReadMessageIndex.
 */
package com.lanravio.common.network.conversations;

import android.text.TextUtils;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.ConversationPatchResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchConversation extends Webservice<ConversationPatchResponse> {
    private static final String CONVERSATION_FIELD = "lastReadMessageIndex";

    /**
     * Any response is discarded; only failures reach the caller, as a CommonKindieException.
     */
    public static void stopConversation(long conversationId, boolean stopConversation) throws CommonKindieException {
        try {
            PatchConversation pc = new PatchConversation();
            JSONObject put = new JSONObject();
            put.put("stopped", stopConversation);
            pc.patchObjectsV2("conversations/" + conversationId, put);
        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }
    }

    public static void deleteConversations(List<Long> ids) throws CommonKindieException {
        PatchConversation pc = new PatchConversation();
        // Ids are comma-joined: [4, 9] yields conversations?idSet=4,9.
        pc.deleteObjectsV2("conversations?idSet="+ TextUtils.join(",", ids));
    }

    /**
     * The body {"read": readed} toggles read state, and the parsed reply tells how far reading
     * advanced.
     */
    public static ConversationPatchResponse markConversationAsReadV2(long conversationId, boolean readed) throws CommonKindieException {
        try {
            PatchConversation pc = new PatchConversation();
            JSONObject put = new JSONObject();
            put.put("read", readed);
            return pc.patchObjectsV2("conversations/" + conversationId, put);
        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }
    }

    @Override
    public ConversationPatchResponse parseJsonFromServer(JSONObject input) throws JSONException {
        ConversationPatchResponse response = new ConversationPatchResponse();
        // messagesRead wins when both keys exist. If neither exists, or both are null, the
        // response has neither value set, because isNull is also true for a missing key.
        if (!input.isNull("messagesRead")) {
            response.setMessagesRead(input.getInt("messagesRead"));
        } else if (!input.isNull(CONVERSATION_FIELD)) {
            response.setLastReadMessageIndex(input.getInt(CONVERSATION_FIELD));
        }
        return response;
    }
}
