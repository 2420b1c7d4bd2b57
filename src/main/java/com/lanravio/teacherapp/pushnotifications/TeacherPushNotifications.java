/*
 * Sets the two activity-class fields inherited from FirebasePush, clazz and clazzMessage, to the
 * teacher app's MainActivity and ConversationActivity.
 */
package com.lanravio.teacherapp.pushnotifications;

import com.lanravio.common.pushnotifications.FirebasePush;
import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.messages.ConversationActivity;

public class TeacherPushNotifications extends FirebasePush {

    public TeacherPushNotifications() {
        clazz = MainActivity.class;
        clazzMessage = ConversationActivity.class;
    }
}
