/*
 * Records who created something: a participant id and user type, plus a child id for guardians.
 * Only the two factory methods can build one.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

public class Creator implements Serializable {
    long participantId;
    UserType type;
    long childId;

    private Creator(long participantId, UserType type, long childId) {
        this.participantId = participantId;
        this.type = type;
        this.childId = childId;
    }

    public static Creator withGuardian(long participantId, long childId) {
        return new Creator(participantId, UserType.GUARDIAN, childId);
    }

    public static Creator withEducator(long participantId) {
        // Educators have no child, so -1 fills the child id.
        return new Creator(participantId, UserType.EDUCATOR, -1);
    }

    public long getParticipantId() {
        return participantId;
    }

    public UserType getType() {
        return type;
    }

    public long getChildId() {
        return childId;
    }
}
