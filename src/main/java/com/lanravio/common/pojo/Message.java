package com.lanravio.common.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A message of a conversation, read with Gson: messageIndex numbers the messages of one
 * conversation, created and edited are ISO date-times (edited is null for a message never
 * changed), and messageAuthor.author says who wrote it.
 */
public class Message implements Serializable {

    /**
     * Several fields have no setter and no constructor sets them, so they change only when read
     * from JSON.
     */
    private int messageIndex;
    private String text;
    /**
     * Kept as ISO strings and not parsed here; parse them before comparing times.
     */
    private String created;
    private String edited;
    private boolean deleted;
    private boolean systemMessage;
    /**
     * Starts empty, so a message whose JSON has no attachments key keeps an empty list;
     * setAttachments(null) leaves it null.
     */
    private List<Attachment> attachments = new ArrayList<>();
    private MessageAuthor messageAuthor;

    public int getMessageIndex() {
        return messageIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreated() {
        return created;
    }

    public String getEdited() {
        return edited;
    }

    public void setEdited(String edited) {
        this.edited = edited;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isSystemMessage() {
        return systemMessage;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public MessageAuthor getMessageAuthor() {
        return messageAuthor;
    }

    /**
     * The writer of a message.
     */
    public static class MessageAuthor implements Serializable {
        /**
         * Null when the JSON has no author; check it before calling getAuthor.
         */
        private Author author;

        public Author getAuthor() {
            return author;
        }

        /**
         * A participant of a conversation as the server names it: participant id and user type.
         */
        public static class Author implements Serializable {
            private long participantId;
            private UserType type;

            public Author(long participantId, UserType type) {
                this.participantId = participantId;
                this.type = type;
            }

            public long getParticipantId() {
                return participantId;
            }

            public UserType getType() {
                return type;
            }
        }
    }
}
