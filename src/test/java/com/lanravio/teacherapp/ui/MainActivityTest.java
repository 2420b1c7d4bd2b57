package com.lanravio.teacherapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.messages.ConversationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.TextView;

/**
 * The launcher: with no stored token it sends the user to the login screen; signed in, it opens
 * the attendance page and the drawer's items open their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startWithoutTokenShowsLogin() {
        StandIn.server();
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void drawerOpensMessagesAndShowsTeacher() {
        StandIn.signedIn();
        MainActivity main = StandIn.launchMain();
        assertTrue(StandIn.waitFor(() -> "Anna Berg".equals(((TextView) main.findViewById(R.id.teacherName)).getText().toString())));

        StandIn.openDrawerItem(main, 1);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ConversationsFragment);
    }
}
