/*
 * Describes one search hit: the message's index, text and creation string together with the id,
 * subject, type and members of its conversation. It implements SearchItem and always reports
 * TYPE_MESSAGE as its type, and the nested Wrapper carries one page of such hits plus the
 * inherited next-page link.
 */
package com.lanravio.common.pojo;

import com.lanravio.common.ui.messages.search.SearchItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A message found by a search over all conversations, with the conversation it belongs to; read
 * with Gson.
 */
public class SearchMessage implements SearchItem, Serializable {

    private long conversationId;
    private String conversationSubject;
    private ConversationType conversationType;
    private Conversation.Members conversationMembers;
    /**
     * A long here, while Message keeps messageIndex as an int.
     */
    private long messageIndex;
    private String text;
    /**
     * Kept as a raw string; nothing here parses it into a date.
     */
    private String created;

    @Override
    public int getType() {
        return TYPE_MESSAGE;
    }

    public long getConversationId() {
        return conversationId;
    }

    public String getConversationSubject() {
        return conversationSubject;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public Conversation.Members getConversationMembers() {
        return conversationMembers;
    }

    public long getMessageIndex() {
        return messageIndex;
    }

    public String getText() {
        return text;
    }

    public String getCreated() {
        return created;
    }

    /**
     * One page of found messages.
     */
    public static class Wrapper extends PaginatedResource {
        private List<SearchMessage> messages = new ArrayList<>();

        public List<SearchMessage> getMessages() {
            return messages;
        }
    }
}
