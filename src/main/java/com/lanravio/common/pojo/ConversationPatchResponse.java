package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * What the server answers to a conversation patch: the number of messages marked read, or the
 * last read message index.
 */
public class ConversationPatchResponse implements Serializable {

    /**
     * Only one of the two is filled and the other stays 0, so 0 cannot tell an unset field from a
     * real zero.
     */
    private int messagesRead;
    private int lastReadMessageIndex;

    public int getMessagesRead() {
        return messagesRead;
    }

    public void setMessagesRead(int messagesRead) {
        this.messagesRead = messagesRead;
    }

    public int getLastReadMessageIndex() {
        return lastReadMessageIndex;
    }

    public void setLastReadMessageIndex(int lastReadMessageIndex) {
        this.lastReadMessageIndex = lastReadMessageIndex;
    }
}
