/*
 * Drives the push-notification service directly with a hand-built data message and checks its two
 * effects: a posted notification whose tap opens the right conversation, and a reload of a
 * conversation list already on screen. Each test signs in first and then calls push, which builds
 * the service through Robolectric and hands it the same title and body with a given conversation
 * id.
 */
package com.lanravio.teacherapp.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.lanravio.common.ui.MenuAdapter;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.messages.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * A message push posts a notification; tapping it opens the conversation. An open conversation
 * list reloads when one arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherPushNotificationsTest {

    @Test
    public void messagePushPostsNotificationThatOpensConversation() {
        StandIn.signedIn();
        push(1);

        // Robolectric's NotificationManager shadow records each posted notification, so a size of
        // exactly 1 means this one push produced one notification and nothing else was posted.
        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // The PendingIntent shadow keeps the Intent that a tap would fire; building the
        // conversation screen from it checks that its extras lead to conversation 1, whose subject
        // must become the action bar title.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class, tap).setup();
        ConversationActivity conversation = controller.get();
        assertTrue(StandIn.waitFor(() -> "Emma's pick-up".equals(String.valueOf(conversation.getSupportActionBar().getTitle()))));
        // Tears the conversation screen down so it is not left running into the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void messagePushReloadsTheOpenConversationList() {
        StandInServer server = StandIn.signedIn();
        MainActivity main = StandIn.launchMain();
        ListView menu = main.findViewById(R.id.menuList);
        // Item 1 is the Messages entry, and it is only opened once the adapter enables it, because
        // opening a locked item shows a toast instead of the page.
        assertTrue(StandIn.waitFor(() -> ((MenuAdapter) menu.getAdapter()).isItemEnabled(1)));
        StandIn.openDrawerItem(main, 1);
        ListView list = main.findViewById(R.id.conversationsList);
        // The signed-in data starts with two conversations, so the list must reach 2 before the
        // push; otherwise the later count of 3 could not prove that a reload happened.
        assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));

        // The new conversation is added on the server only, so the open list can learn of it only
        // through the reload that the push starts.
        JsonObject conversation = server.addConversation("Rain boots", "Where are they?", 101, 1);
        // The push carries the id the server gave the new conversation, read from its
        // conversationId field.
        push(conversation.get("conversationId").getAsLong());
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getCount() == 3));
        // The new conversation shows at position 0, so the reloaded list puts the newest
        // conversation first.
        assertEquals("Rain boots", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.subject)).getText().toString());
    }

    private static void push(long conversationId) {
        Bundle data = new Bundle();
        data.putString("title", "New message");
        data.putString("body", "See you at four");
        // The id is put in as a string because the data payload of a RemoteMessage holds only
        // string values.
        data.putString("conversationId", String.valueOf(conversationId));
        Robolectric.setupService(TeacherPushNotifications.class).onMessageReceived(new RemoteMessage(data));
    }
}
