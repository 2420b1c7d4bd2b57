/*
 * Callbacks to open either a whole conversation or one message in it, passing the query text and
 * the message index.
 */
package com.lanravio.common.ui.messages.search;

public interface SearchItemListener {
    void onOpenConversation(long conversationId);
    void onOpenConversationMessage(long conversationId, String queryText, long messageIndex);
}
