/*
 * Extends PaginatedResource with the conversations of one page. The list starts empty, so it is
 * null only if setConversations is passed null.
 */
package com.lanravio.common.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of conversations, read with Gson.
 */
public class ConversationList extends PaginatedResource {

    private List<Conversation> conversations = new ArrayList<>();

    public List<Conversation> getConversations() {
        return conversations;
    }

    public void setConversations(List<Conversation> conversations) {
        this.conversations = conversations;
    }
}
