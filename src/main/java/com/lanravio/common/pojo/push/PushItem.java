package com.lanravio.common.pojo.push;

import java.io.Serializable;

/**
 * What a tapped push notification opens: its type and, for a message, the conversation.
 */
public class PushItem implements Serializable {

    private String type;
    private int conversationId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }
}
