/*
 * Robolectric tests of the settings page shown in the main activity's content frame after drawer
 * item 9 is opened. openSettings signs in, launches the main activity and keeps both the activity
 * and the page view in fields for the test. Changing the language and logging out both restart the
 * app through ProcessPhoenix. nextStarted unwraps the restart intent, and the tests build
 * MainActivity from it to check where the app comes back.
 */
package com.lanravio.teacherapp.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.utils.LocaleHelper;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.ui.LoginActivity;
import com.lanravio.teacherapp.ui.MainActivity;
import com.services.PushServices;

import org.junit.Test;

import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drawer item 9: general info and resource links, language, notifications switch and log out.
 * The app restarts through ProcessPhoenix, whose activity would end the process: the tests stop
 * at the intent it is given and start MainActivity with it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Both fields are set by openSettings and are read by the test that calls it.
     */
    private MainActivity main;
    private View page;

    private StandInServer openSettings() {
        StandInServer server = StandIn.signedIn();
        main = StandIn.launchMain();
        StandIn.openDrawerItem(main, 9);
        // The page is the view of the fragment in the content frame that the drawer item put
        // there.
        page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        return server;
    }

    /** The next started activity; the restart intent ProcessPhoenix carries where it is that one. */
    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Polls until any activity start is recorded. The one-element array carries the intent out
        // of the lambda.
        StandIn.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // A ProcessPhoenix start carries its restart intents in a list extra; the first of them is
        // the one returned.
        return next[0].hasExtra("phoenix_restart_intents")
                ? next[0].<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0) : next[0];
    }

    @Test
    public void generalInfoShowsKindergartenAndOpensResourceLink() {
        openSettings();
        TextView name = page.findViewById(R.id.kindergartenName);
        RecyclerView resources = page.findViewById(R.id.resources);
        // The page loads its data after opening, so both the kindergarten name and the three
        // resources are awaited.
        assertTrue(StandIn.waitFor(() -> "Sunflower Kindergarten".equals(name.getText().toString())
                && resources.getAdapter().getItemCount() == 3));
        assertEquals("manager@sunflower.test", ((TextView) page.findViewById(R.id.managerEmail)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.versionNumber)).getText().toString().contains("828"));

        // The list needs a frame before a view holder exists at position 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame lays the list out
        resources.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.org/parents-guide", link.getDataString());
    }

    @Test
    public void languageChoiceIsStoredAndRestartsOnSettingsInThatLanguage() {
        openSettings();
        ((Spinner) page.findViewById(R.id.language)).setSelection(1);
        StandIn.waitFor(() -> false, 3);
        assertEquals("de", LocaleHelper.getLanguage(main));

        Intent restart = nextStarted();
        // The restart intent carries change_lang, so the rebuilt activity reopens on the settings
        // page.
        assertEquals("string", restart.getStringExtra("change_lang"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        // The rebuilt activity's configuration uses the stored language.
        assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void notificationsSwitchIsStoredInSettings() {
        openSettings();
        CompoundButton notifications = page.findViewById(R.id.notifications);
        // The switch starts on. A click must store false, which differs from the default of true
        // passed to getBoolean, so only a stored false passes.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(main.getSharedPreferences(LanraVioApp.SETTINGS, Context.MODE_PRIVATE).getBoolean("notifications", true));
    }

    @Test
    public void logoutEndsSessionAndRestartsOnLogin() {
        StandInServer server = openSettings();
        page.findViewById(R.id.logout).performClick();

        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Logging out removes the session token from the server's sessions.
        assertFalse(server.collection("sessions").toString().contains(StandIn.TOKEN));
        assertFalse(PushServices.unsubscribe());
        // Logging out also clears the current teacher.
        assertNull(TeacherBusiness.getInstance().getCurrentTeacher());
        // Without a session the restarted main activity starts LoginActivity.
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
