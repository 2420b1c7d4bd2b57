/*
 * Lists conversations page by page as ConversationList parsed with Gson. A page comes from the
 * plain list, from a link passed in, or from a text search whose type is chosen from the
 * SearchMode.
 */
package com.lanravio.common.network.conversations;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.GetPaginatedResource;
import com.lanravio.common.pojo.ConversationList;
import com.lanravio.common.ui.messages.search.SearchMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConversations extends GetPaginatedResource<ConversationList> {

    public static ConversationList getConversations() throws CommonKindieException {
        final GetConversations instance = new GetConversations();
        return instance.getObjectsV2("conversations");
    }

    /**
     * Identical in effect to getConversations(String): both request the given link as is.
     */
    public static ConversationList getConversationsNext(String nextLink) throws CommonKindieException {
        final GetConversations instance = new GetConversations();
        return instance.getObjectsFromUrl(nextLink);
    }

    public static ConversationList getConversationsByQuery(String query, SearchMode modeSearch) throws CommonKindieException, UnsupportedEncodingException {
        final GetConversations instance = new GetConversations();
        query = URLEncoder.encode(query, "UTF-8");

        // Calling equals on the enum constant makes a null modeSearch safe; any mode besides the
        // two checked leaves type empty.
        String type = "";
        if (SearchMode.CHILD_NICKNAME.equals(modeSearch)) {
            type = "CHILD_NAME";
        } else if (SearchMode.SUBJECT.equals(modeSearch)) {
            type = "SUBJECT";
        }
        // With SUBJECT and query "math", this yields conversations/search?type=SUBJECT&query=math.
        String url = "conversations/search?type=" + type + "&query=" + query;

        return instance.getObjectsV2(url);
    }

    public static ConversationList getConversations(String nextLink) throws CommonKindieException {
        final GetConversations instance = new GetConversations();
        return instance.getObjectsFromUrl(nextLink);
    }

    @Override
    public ConversationList parseJsonFromServer(JSONObject object) throws JSONException{
        Gson gson = new Gson();
        return gson.fromJson(object.toString(), ConversationList.class);
    }
}
