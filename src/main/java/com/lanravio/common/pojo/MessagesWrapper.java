package com.lanravio.common.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the messages of a conversation, read with Gson.
 */
public class MessagesWrapper extends PaginatedResource {

    /**
     * Starts empty, so a page with no messages key gives an empty list rather than null.
     */
    private List<Message> messages = new ArrayList<>();

    public List<Message> getMessages() {
        return messages;
    }
}
