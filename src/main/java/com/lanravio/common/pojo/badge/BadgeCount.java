/*
 * Mutable pair of unread counts, one for events and one for messages. Both start at 0, and the
 * setters accept any value.
 */
package com.lanravio.common.pojo.badge;

public class BadgeCount {
    private int unreadEvents;
    private int unreadMessages;

    public int getUnreadEvents() {
        return unreadEvents;
    }

    public void setUnreadEvents(int unreadEvents) {
        this.unreadEvents = unreadEvents;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }
}
