/*
 * Loads every conversation party from the "conversation-parties" endpoint. The Webservice base
 * passes the response to parseJsonFromServer, which walks the "conversationParties" array and
 * builds each entry with ConversationParser.parseConversationParty.
 */
package com.lanravio.common.network.conversations;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.ConversationParty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetConversationParties extends Webservice<List<ConversationParty>> {

    public static List<ConversationParty> getConversationParties() throws CommonKindieException {
        return new GetConversationParties().getObjects("conversation-parties");
    }

    @Override
    public List<ConversationParty> parseJsonFromServer(JSONObject data) throws JSONException {
        List<ConversationParty> result = new ArrayList<>();

        // The array is required, so a missing key throws JSONException. An empty array gives an
        // empty list, and the list keeps the server's order.
        JSONArray conversationPartiesJsonArray = data.getJSONArray("conversationParties");
        for (int i = 0; i < conversationPartiesJsonArray.length(); ++i) {
            JSONObject conversationPartyJsonObject = conversationPartiesJsonArray.getJSONObject(i);
            // If any element lacks a required party field, the whole parse fails rather than
            // skipping that element.
            result.add(ConversationParser.parseConversationParty(conversationPartyJsonObject));
        }

        return result;
    }
}
