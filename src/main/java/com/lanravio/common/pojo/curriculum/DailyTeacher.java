/*
 * DailyChildren subclass built from a participant id, short name and picture URL, which are passed
 * unchanged to the parent constructor.
 */
package com.lanravio.common.pojo.curriculum;

public class DailyTeacher extends DailyChildren {
    public DailyTeacher(long participantId, String shortname, String profilePictureUrl) {
        super(participantId, shortname, profilePictureUrl);
    }
}
