/*
 * Loads pages of a conversation's attachments as Attachment.Wrapper via Gson. The first page is
 * addressed by conversation id on a relative path, and any other page by a full URL passed through
 * unchanged.
 */
package com.lanravio.common.network.conversations;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.GetPaginatedResource;
import com.lanravio.common.pojo.Attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConversationAttachments extends GetPaginatedResource<Attachment.Wrapper> {

    public static Attachment.Wrapper getAttachments(long conversationId) throws CommonKindieException {
        final GetConversationAttachments instance = new GetConversationAttachments();
        return instance.getObjectsV2("conversations/"+conversationId+"/attachments");
    }

    /**
     * The url is used exactly as given; no conversation id or base path is added.
     */
    public static Attachment.Wrapper getAttachments(String url) throws CommonKindieException {
        final GetConversationAttachments instance = new GetConversationAttachments();
        return instance.getObjectsFromUrl(url);
    }

    @Override
    public Attachment.Wrapper parseJsonFromServer(JSONObject input) throws JSONException {
        Gson gson = new Gson();
        return gson.fromJson(input.toString(), Attachment.Wrapper.class);
    }
}
