package com.lanravio.teacherapp.ui.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * The drawer's Support item: a dialog offering Facebook or email.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportDialogFragmentTest {

    @Test
    public void supportOpensFacebookAndToldWhenNoEmailApp() {
        StandIn.signedIn();
        MainActivity main = StandIn.launchMain();
        // Drops the activities the launch started, so that the next started activity read after
        // the first choice is the one that choice fired.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        choose(main, 0);
        Intent facebook = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("fb://facewebmodal/f?href=" + main.getString(R.string.support_url), facebook.getDataString());

        choose(main, 1);
        assertEquals(main.getString(R.string.no_email_app), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reopens drawer item 10 for each choice and finds the dialog by its fragment tag. It then
     * clicks the list row at index channel, passing channel as both position and id.
     */
    private static void choose(MainActivity main, int channel) {
        StandIn.openDrawerItem(main, 10);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Support dialog");
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        list.performItemClick(list.getChildAt(channel), channel, channel);
        StandIn.waitFor(() -> false, 3);
    }
}
