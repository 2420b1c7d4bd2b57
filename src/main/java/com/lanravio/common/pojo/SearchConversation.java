/*
 * Conversation that can also act as a SearchItem. Its getType reports an int type kept apart from
 * the ConversationType given to the constructor.
 */
package com.lanravio.common.pojo;

import com.lanravio.common.ui.messages.search.SearchItem;

public class SearchConversation extends Conversation implements SearchItem {
    private int type;

    public SearchConversation(long id, String title, boolean pinned, String lastMessageText, long lastMessageTimestamp, long timeJoined, Members members, Creator creator, ConversationType conversationType,
                              Boolean muted, Boolean archived) {
        super(id, title, pinned, lastMessageText, lastMessageTimestamp, timeJoined, members, creator, conversationType, muted, archived);
    }

    /**
     * Returns 0 until setType is called, since the constructor never sets it.
     */
    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


}
