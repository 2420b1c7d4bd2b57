/*
 * Adds or removes participants of a conversation with one PATCH request to
 * conversations/{id}/participants. The body holds the action and an array of participant objects.
 */
package com.lanravio.common.network.conversations;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Participant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchParticipants extends Webservice<Void> {

    public static enum Action {ADD, DELETE}

    /**
     * JSONException propagates to the caller here instead of being wrapped in
     * CommonKindieException.
     */
    public static void patchParticipants(long conversationId, Action mode, List<Participant> participants) throws CommonKindieException, JSONException {
        // The request is sent through a PatchConversation instance, so its parser handles the
        // reply, and the result is dropped.
        PatchConversation pc = new PatchConversation();

        JSONObject put = new JSONObject();

        put.put("action", mode);


        JSONArray array = new JSONArray();
        for (Participant part : participants) {
            JSONObject pecipiantObject = new JSONObject();
            // childId is sent only when positive, so 0 or a negative value leaves the field out.
            if (part.getChildId() > 0) {
                pecipiantObject.put("childId", part.getChildId());
            }
            pecipiantObject.put("participantId", part.getParticipantId());
            pecipiantObject.put("type", part.getType());
            array.put(pecipiantObject);
        }
        put.put("participants", array);

        pc.patchObjectsV2("conversations/" + conversationId + "/participants", put);

    }

    @Override
    public Void parseJsonFromServer(JSONObject input) throws JSONException {
        return null;
    }
}
