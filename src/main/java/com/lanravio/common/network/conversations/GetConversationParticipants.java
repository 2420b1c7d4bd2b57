/*
 * Lists the possible conversation participants, either filtered to one child or unfiltered. The
 * response is mapped to ConversationParticipants with Gson.
 */
package com.lanravio.common.network.conversations;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.ConversationParticipants;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConversationParticipants extends Webservice<ConversationParticipants> {
    /**
     * childId is sent as a query parameter, for example conversations/participants?childId=12.
     */
    public static ConversationParticipants getParticipants(long childId) throws CommonKindieException {
        final GetConversationParticipants instance = new GetConversationParticipants();
        return instance.getObjectsV2("conversations/participants?childId="+childId);
    }

    public static ConversationParticipants getParticipants() throws CommonKindieException {
        final GetConversationParticipants instance = new GetConversationParticipants();
        return instance.getObjectsV2("conversations/participants");
    }

    @Override
    public ConversationParticipants parseJsonFromServer(JSONObject input) throws JSONException {
        Gson gson = new Gson();
        return gson.fromJson(input.toString(), ConversationParticipants.class);
    }
}
