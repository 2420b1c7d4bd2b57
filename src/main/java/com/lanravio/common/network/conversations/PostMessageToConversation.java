/*
 * Posts a new message with attachments to a conversation. The JSON body is built by hand from the
 * text, the current time, the attachment metadata and the author, then sent with postObjectsV2.
 * The base class passes the server's reply to parseJsonFromServer, which maps it to a Message with
 * Gson. Any JSONException raised while building the body is rethrown as CommonKindieException.
 */
package com.lanravio.common.network.conversations;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.pojo.Message;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostMessageToConversation extends Webservice<Message> {

    public static Message postMessageWithAttach(String text, long conversationId, List<Attachment> attachments, Message.MessageAuthor.Author author) throws CommonKindieException {
        try {
            PostMessageToConversation webservice = new PostMessageToConversation();
            String url = "conversations/" + conversationId + "/messages";
            JSONObject body = new JSONObject();
            // A null text is sent as an empty string, so the "text" key is always present.
            body.put("text", text == null ? "" : text);
            DateTime now = DateTime.now();
            // The creation time is the device's local time with milliseconds and a numeric zone
            // offset without a colon, such as +0200.
            body.put("created", now.toString("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            body.put("deleted", false);
            body.put("systemMessage", false);


            JSONArray attachmentArray = new JSONArray();
            // attachments is iterated directly, and an empty list sends an empty array. Only
            // pendingFileId, filename, format and size are copied into each entry.
            for (Attachment item : attachments) {
                JSONObject jAttachment = new JSONObject();
                jAttachment.put("pendingFileId", item.getPendingFileId());
                jAttachment.put("filename", item.getFilename());
                jAttachment.put("format", item.getFormat());
                jAttachment.put("size", item.getSize());
                attachmentArray.put(jAttachment);
            }

            body.put("attachments", attachmentArray);

            JSONObject jAuthor = new JSONObject();
            jAuthor.put("participantId", author.getParticipantId());
            jAuthor.put("type", author.getType());
            body.put("author", jAuthor);

            return webservice.postObjectsV2(url, body);
        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }
    }

    @Override
    public Message parseJsonFromServer(JSONObject data) throws JSONException {
        return new Gson().fromJson(data.toString(), Message.class);
    }

}
