/*
 * Creates a conversation with one POST to conversations. The body holds subject, type, message
 * text, an acknowledgment flag and an array of attachments. It also holds a creator object and an
 * array of participants. The reply is turned into a Conversation by ConversationParser, and any
 * JSONException is rethrown wrapped in a CommonKindieException.
 */
package com.lanravio.common.network.conversations;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.pojo.Conversation;
import com.lanravio.common.pojo.ConversationType;
import com.lanravio.common.pojo.Creator;
import com.lanravio.common.pojo.Participant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostConversations extends Webservice<Conversation> {

    public static Conversation startNewConversation(String subject, String message, ConversationType type, Creator creator,
                                                    List<Participant> participants, boolean requestAcknowledgment,
                                                    List<Attachment> attachments) throws CommonKindieException {
        try {
            JSONObject put = new JSONObject();
            put.put("subject", subject);
            put.put("type", type);
            // A null message is sent as an empty string rather than left out.
            if(message == null) {
                message = "";
            }
            put.put("message", message);
            // The acknowledgment request is sent under the key closed.
            put.put("closed", requestAcknowledgment);

            JSONArray array = new JSONArray();
            // attachments must not be null; an empty list sends an empty array.
            for(Attachment attach : attachments) {
                JSONObject attachmentObject = new JSONObject();
                attachmentObject.put("pendingFileId", attach.getPendingFileId());
                attachmentObject.put("filename", attach.getFilename());
                attachmentObject.put("format", attach.getFormat());
                attachmentObject.put("size", attach.getSize());
                array.put(attachmentObject);
            }
            put.put("attachments", array);

            JSONObject creatorObject = new JSONObject();
            creatorObject.put("participantId", creator.getParticipantId());
            creatorObject.put("type", creator.getType());
            // The creator's childId is included only when positive, as with participants below.
            if (creator.getChildId() > 0) {
                creatorObject.put("childId", creator.getChildId());
            }
            put.put("creator",creatorObject);

            // The array variable is reused only after attachments has already been stored, so that
            // earlier content is kept.
            array = new JSONArray();
            for(Participant part : participants) {
                JSONObject participiantObject = new JSONObject();
                if (part.getChildId() > 0) {
                    participiantObject.put("childId", part.getChildId());
                }
                participiantObject.put("participantId", part.getParticipantId());
                participiantObject.put("type", part.getType());
                array.put(participiantObject);

            }
            put.put("participants",array);

            PostConversations postConversations = new PostConversations();
            // The request goes out only after the whole body is built, so a JSONException means
            // nothing was sent.
            return postConversations.postObjectsV2("conversations", put);
        } catch (JSONException e) {
            throw new CommonKindieException(e);
        }
    }

    @Override
    public Conversation parseJsonFromServer(JSONObject input) throws JSONException {
        return ConversationParser.parseConversation(input);
    }
}
