package com.lanravio.common.pojo;

/**
 * Someone a conversation can be started with; type tells teachers ("TEACHER") from the others.
 */
public class ConversationParty extends Person {

    private int index;
    private long partyId;
    /**
     * Kept as text, not an enum, so values other than "TEACHER" are stored as they come.
     */
    private String type;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getPartyId() {
        return partyId;
    }

    public void setPartyId(long partyId) {
        this.partyId = partyId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
