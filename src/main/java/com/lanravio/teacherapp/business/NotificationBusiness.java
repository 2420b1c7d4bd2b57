package com.lanravio.teacherapp.business;

import com.lanravio.teacherapp.pojo.NotificationList;

/**
 * Keeps the notifications of the child whose inbox is shown, with the link to the next page.
 */
public class NotificationBusiness {

    private static NotificationBusiness instance;

    /**
     * Null until setNotifications is first called; each call replaces the whole page.
     */
    private NotificationList notifications;

    /**
     * Created lazily on first use; synchronized so two threads calling at once cannot each create
     * an instance.
     */
    public static synchronized NotificationBusiness getInstance() {
        if (instance == null) {
            instance = new NotificationBusiness();
        }
        return instance;
    }

    public NotificationList getNotifications() {
        return notifications;
    }

    public void setNotifications(NotificationList notifications) {
        this.notifications = notifications;
    }
}
