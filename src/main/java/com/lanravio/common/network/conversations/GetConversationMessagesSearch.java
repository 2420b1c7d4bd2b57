/*
 * Searches messages across all conversations for a text. Results are read page by page into
 * SearchMessage.Wrapper with Gson: the first page comes from a built query, and later pages from a
 * URL passed in.
 */
package com.lanravio.common.network.conversations;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.GetPaginatedResource;
import com.lanravio.common.pojo.SearchMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConversationMessagesSearch extends GetPaginatedResource<SearchMessage.Wrapper> {

    public static SearchMessage.Wrapper getMessagesByQuery(String query) throws CommonKindieException, UnsupportedEncodingException {
        final GetConversationMessagesSearch instance = new GetConversationMessagesSearch();
        query = URLEncoder.encode(query, "UTF-8");
        // The type is fixed to MESSAGE, and only the query text varies.
        String url = "conversations/messages/search?type=MESSAGE&query="+query;
        return instance.getObjectsV2(url);
    }

    /**
     * The url is not encoded or changed here, so it must already be complete.
     */
    public static SearchMessage.Wrapper getMessagesByQueryNext(String url) throws CommonKindieException {
        final GetConversationMessagesSearch instance = new GetConversationMessagesSearch();
        return instance.getObjectsFromUrl(url);
    }

    @Override
    public SearchMessage.Wrapper parseJsonFromServer(JSONObject input) throws JSONException {
        Gson gson = new Gson();
        return gson.fromJson(input.toString(), SearchMessage.Wrapper.class);
    }
}
