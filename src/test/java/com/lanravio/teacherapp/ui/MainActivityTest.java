/*
 * Runs MainActivity under Robolectric against the StandIn server and checks what the launcher does
 * in each session state: sending a caller with no token to login, the teacher pick after login,
 * the drawer with its locked items and unread counter, emergency dialogs, the logout on a rejected
 * token and the dialog for a lost network. Tests that keep the screen open get it through
 * launchMain, which stores the controller so that closeMain can tear the screen down after each
 * test. The helpers read the header name, the drawer rows and the tiles of the teacher dialog by
 * walking the view tree.
 */
package com.lanravio.teacherapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.lanravio.common.pojo.Person;
import com.lanravio.common.ui.InternetLostDialog;
import com.lanravio.common.ui.MenuAdapter;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.ui.events.EventsFragment;
import com.lanravio.teacherapp.ui.messages.ConversationsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The launcher: with no stored token it sends the user to the login screen; after login the
 * teacher is picked; signed in, it opens the attendance page, the drawer's items open their
 * pages, emergencies show, a 401 logs out and a lost network is told.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Fragment tag under which the teacher selection dialog is looked up, both by the tests and by
     * teacherTile.
     */
    private static final String TEACHER_DIALOG = "TeacherSelectionDialog";

    /**
     * Set by launchMain or by a test that builds the screen itself; it stays null when a test
     * keeps no screen, and closeMain checks for that.
     */
    private ActivityController<MainActivity> controller;

    /** Stops the screen so that its pages stop observing the shared business singletons. */
    @After
    public void closeMain() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /** As StandIn.launchMain, keeping the controller to close the screen after the test. */
    private MainActivity launchMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits until some page fills the content frame, so callers start from a screen that
        // already shows a page.
        StandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
        return main;
    }

    @Test
    public void startWithoutTokenShowsLogin() {
        // Only the server is set up, with no sign-in, so the launching screen finds no stored
        // token.
        StandIn.server();
        // The controller is not kept, because the screen hands off to login straight away and
        // nothing else is checked on it.
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        // The application shadow records the activities that were started; the next one must be
        // the login screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginAsksForTheTeacherKeepsThePickAndCountsUnread() {
        StandIn.server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The main screen is paused and stopped while login runs over it, then restarted and
        // resumed, as when the user comes back from the login activity.
        controller.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(StandIn.EMAIL);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(StandIn.PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        // Waiting for the login screen to finish makes sure the main screen restarts only after
        // login has completed.
        assertTrue(StandIn.waitFor(login::isFinishing));
        controller.restart().resume();

        // After login the teacher dialog appears, and it has to fill with tiles before one can be
        // tapped.
        assertTrue(StandIn.waitFor(() -> teacherTile(main, "Ben") != null));
        // The first pick after login cannot be cancelled, so a teacher has to be chosen.
        assertFalse(((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(TEACHER_DIALOG)).isCancelable());
        StandIn.tap(teacherTile(main, "Clara"));

        // Row 1 is Messages; its counter becomes visible once the unread count of the picked
        // teacher has loaded, here 1.
        assertTrue(StandIn.waitFor(() -> "Clara Diaz".equals(header(main)) && row(main, 1).findViewById(R.id.menuCounter).getVisibility() == View.VISIBLE));
        assertEquals("1", row(main, 1).<TextView>findViewById(R.id.menuCounter).getText().toString());
        // The session reload after the pick, and the one of coming back, keep the picked teacher.
        controller.pause().resume();
        // The condition never holds, so this wait only lets the queued reloads run for the full
        // bound of 100 before the header is read.
        StandIn.waitFor(() -> false, 100);
        assertEquals("Clara Diaz", header(main));
        // Teacher id 3 is the one picked, and it must be both the current teacher in
        // TeacherBusiness and the teacher_id kept in the preferences.
        assertEquals(3, TeacherBusiness.getInstance().getCurrentTeacher().getId());
        SharedPreferences prefs = TeacherApp.getApp().getTeacherSharedPreferences();
        assertEquals(3, prefs.getLong("teacher_id", 0));
        // The login flag is stored under a key that ends with the package name.
        assertTrue(prefs.getBoolean("isLogined_com.lanravio.teacherapp", false));
    }

    @Test
    public void unreadCountShowsAtLaunchAndOnComingBack() {
        StandInServer server = StandIn.signedIn();
        // Added before launch, this conversation counts in the first unread total; the second one,
        // added while the screen is away, must raise that total by one when the screen comes back.
        server.addConversation("Rain boots", "Hi", 101, 1);
        MainActivity main = launchMain();
        assertTrue(StandIn.waitFor(() -> "2".equals(unread(main))));

        server.addConversation("Lunch box", "Hi", 101, 1);
        // The full pause, stop, restart and resume cycle acts as leaving the screen and coming
        // back to it; the count must go from 2 to 3 without a new launch.
        controller.pause().stop().restart().resume();
        assertTrue(StandIn.waitFor(() -> "3".equals(unread(main))));
    }

    @Test
    public void switchButtonOpensTheTeacherDialogAgainNotMandatory() {
        StandIn.signedIn();
        MainActivity main = launchMain();
        assertTrue(StandIn.waitFor(() -> "Anna Berg".equals(header(main))));

        // Opened from the switch button, the dialog can be cancelled, unlike the one shown after
        // login.
        main.findViewById(R.id.switchTeacherButton).performClick();
        assertTrue(StandIn.waitFor(() -> teacherTile(main, "Clara") != null));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(TEACHER_DIALOG);
        assertTrue(dialog.isCancelable());
        // Cancelling instead of picking must leave both the current teacher and the login flag as
        // they were.
        dialog.getDialog().cancel();
        // Lets the cancel settle for the wait's bound of 3 before checking that nothing changed.
        StandIn.waitFor(() -> false, 3);

        assertTrue(TeacherApp.getApp().getTeacherSharedPreferences().getBoolean("isLogined_com.lanravio.teacherapp", false));
        assertEquals("Anna Berg", header(main));
    }

    @Test
    public void drawerShowsTeacherLocksItemsAndOpensMessages() {
        StandInServer server = StandIn.signedIn();
        ((JsonObject) server.collection("appMenuStates").get(0)).addProperty("eventsEnabled", false);
        MainActivity main = launchMain();
        assertTrue(StandIn.waitFor(() -> "Anna Berg".equals(header(main)) && !menu(main).isItemEnabled(4)));
        assertEquals(main.getString(R.string.Messages), row(main, 1).<TextView>findViewById(R.id.menuTitle).getText().toString());

        StandIn.openDrawerItem(main, 4);
        // A locked item shows this toast and leaves the content frame on the page it already
        // shows.
        assertEquals(main.getString(R.string.locked_edu_message), ShadowToast.getTextOfLatestToast());
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventsFragment);

        // Item 1 is enabled, so opening it puts the conversation list in the content frame at
        // once, without any wait.
        StandIn.openDrawerItem(main, 1);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ConversationsFragment);
    }

    @Test
    public void emergencyShowsOnResumeAndDismissDeletesIt() {
        StandInServer server = StandIn.signedIn();
        server.addEmergency("Water leak in the hall");
        launchMain();
        // The wait also requires the emergencyMessage view, so that some other dialog that happens
        // to be the latest does not count as the emergency.
        assertTrue(StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.emergencyMessage) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Water leak in the hall", ((TextView) dialog.findViewById(R.id.emergencyMessage)).getText().toString());

        // The OK button must both delete the emergency on the server and close the dialog.
        dialog.findViewById(R.id.ok_button_alert).performClick();
        assertTrue(StandIn.waitFor(() -> server.collection("emergencies").size() == 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unknownTokenLogsOutToLogin() {
        StandInServer server = StandIn.signedIn();
        MainActivity main = launchMain();
        assertTrue(StandIn.waitFor(() -> "Anna Berg".equals(header(main))));
        // Changing every session token on the server makes the token the app holds unknown, so its
        // next request is refused.
        server.collection("sessions").forEach(s -> ((JsonObject) s).addProperty("token", "expired"));
        // Clearing the earlier starts leaves only activities started by the logout to be read
        // next.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Opening Messages sends a request that carries the now unknown token.
        StandIn.openDrawerItem(main, 1);
        assertTrue(StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The logout restarts MainActivity rather than opening login directly.
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Lets the work queued by the logout finish before the restart intent is replayed.
        StandIn.waitFor(() -> false, 25);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Replaying the restart intent builds a new screen that, like a first start with no token,
        // moves on to login.
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lostNetworkShowsDialogUntilItComesBack() {
        StandIn.signedIn();
        MainActivity main = launchMain();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later, because the shadow's
        // setter takes the object itself.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        StandIn.waitFor(() -> false, 50); // the first loads settle

        // With no active network, broadcasting CONNECTIVITY_ACTION has to make the screen show the
        // InternetLostDialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.waitFor(() -> false, 5);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(InternetLostDialog.TAG));

        boolean[] childrenReloaded = {false};
        // The observer records a reload of the children; it is only added now so that the first
        // loads do not count.
        ChildBusiness.getInstance().addObserver((o, arg) -> childrenReloaded[0] = true);
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(StandIn.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(InternetLostDialog.TAG) == null));
        assertTrue("the visible attendance page reloads", StandIn.waitFor(() -> childrenReloaded[0]));
    }

    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.teacherName)).getText().toString();
    }

    /** The Messages item's unread count, "" while hidden. */
    private static String unread(MainActivity main) {
        TextView counter = row(main, 1).findViewById(R.id.menuCounter);
        return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
    }

    private static MenuAdapter menu(MainActivity main) {
        return (MenuAdapter) ((ListView) main.findViewById(R.id.menuList)).getAdapter();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a child of the list, so a row
     * can be read even before the list has laid it out.
     */
    private static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.menuList);
        return list.getAdapter().getView(position, null, list);
    }

    /** The shown selection dialog's tile of the teacher whose name starts with the given text. */
    private static View teacherTile(MainActivity main, String name) {
        // Any missing step gives null: no dialog fragment, no dialog yet, or a dialog that is not
        // showing, and waitFor treats null as not ready yet.
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(TEACHER_DIALOG);
        Dialog dialog = f == null ? null : f.getDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), name);
    }

    private static View find(View view, String name) {
        // Teacher tiles carry their Person as the view tag; only a shown tile whose name starts
        // with the text matches, and String.valueOf turns a null name into text instead of
        // throwing.
        if (view.getTag() instanceof Person && view.isShown() && String.valueOf(((Person) view.getTag()).getName()).startsWith(name))
            return view;
        // Searches depth first through the children in order and returns the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null)
                return found;
        }
        return null;
    }
}
