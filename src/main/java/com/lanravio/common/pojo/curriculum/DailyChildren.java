package com.lanravio.common.pojo.curriculum;

import java.io.Serializable;

/**
 * A child a learning post is written for. The constructor takes the name shown in the list as
 * shortname.
 */
public class DailyChildren implements Serializable {

    private long participantId;
    private String shortname;
    private String profilePictureUrl;

    public DailyChildren(long participantId, String shortname, String profilePictureUrl) {
        this.participantId = participantId;
        this.shortname = shortname;
        this.profilePictureUrl = profilePictureUrl;
    }

    /**
     * getId and getNickName return participantId and shortname under other names.
     */
    public long getId() {
        return participantId;
    }

    public String getNickName() {
        return shortname;
    }
}
