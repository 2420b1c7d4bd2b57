package com.lanravio.teacherapp.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.messages.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A message push posts a notification; tapping it opens the conversation. */
@RunWith(RobolectricTestRunner.class)
public class TeacherPushNotificationsTest {

    @Test
    public void messagePushPostsNotificationThatOpensConversation() {
        StandIn.signedIn();
        Bundle data = new Bundle();
        data.putString("title", "New message");
        data.putString("body", "See you at four");
        data.putString("conversationId", "1");
        Robolectric.setupService(TeacherPushNotifications.class).onMessageReceived(new RemoteMessage(data));

        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, tap).setup().get();
        assertTrue(StandIn.waitFor(() -> "Emma's pick-up".equals(String.valueOf(conversation.getSupportActionBar().getTitle()))));
    }
}
