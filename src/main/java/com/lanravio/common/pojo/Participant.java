/*
 * Immutable, serializable record of a participant id, its user type and a child id. The
 * constructor takes the child id first.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

public class Participant implements Serializable {
    private final long childId;
    private final long participantId;
    private final UserType type;

    public Participant(long childId, long participantId, UserType userType) {
        this.childId = childId;
        this.participantId = participantId;
        this.type = userType;
    }


    public long getChildId() {
        return childId;
    }

    public long getParticipantId() {
        return participantId;
    }

    public UserType getType() {
        return type;
    }
}
