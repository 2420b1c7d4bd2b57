/*
 * Searches one conversation for a text and returns the matching message indexes as an Indexes
 * object parsed with Gson. It is not paginated, unlike the other search classes.
 */
package com.lanravio.common.network.conversations;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Indexes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConversationMessagesIndex extends Webservice<Indexes> {

    public static Indexes getMessagesIndexesByQuery(long conversationId, String query) throws CommonKindieException, UnsupportedEncodingException {
        final GetConversationMessagesIndex instance = new GetConversationMessagesIndex();
        // The query is URL-encoded so spaces and symbols survive: "a b&c" becomes "a+b%26c".
        query = URLEncoder.encode(query, "UTF-8");
        String url = "conversations/" + conversationId + "/messages/search?query="+query;
        return instance.getObjectsV2(url);
    }

    @Override
    public Indexes parseJsonFromServer(JSONObject input) throws JSONException {
        Gson gson = new Gson();
        return gson.fromJson(input.toString(), Indexes.class);
    }
}
