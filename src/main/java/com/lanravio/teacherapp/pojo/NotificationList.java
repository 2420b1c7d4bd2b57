package com.lanravio.teacherapp.pojo;

import com.lanravio.common.pojo.PaginatedResource;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the notifications of a child.
 */
public class NotificationList extends PaginatedResource {

    /**
     * Final and never null; a page is filled by adding to this list, and the page links come from
     * PaginatedResource.
     */
    private final List<Notification> notifications = new ArrayList<>();

    public List<Notification> getNotifications() {
        return notifications;
    }
}
