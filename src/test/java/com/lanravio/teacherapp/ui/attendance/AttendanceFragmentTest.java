/*
 * Drives the attendance page inside MainActivity on a fixed tall screen, checking the place tabs
 * and their counts, the children grid of each tab, and what taps, long presses, selections and the
 * move and add-place dialogs change on the server. open waits until the first tab lists its
 * children; showTab, tab, grid, names and tile read the PlacesFragment's TabHost and the
 * RecyclerView on the shown tab page, idling the main looper first so pending work is applied.
 * Server state is read through the signins, naps, places and temporaryGroups collections.
 */
package com.lanravio.teacherapp.ui.attendance;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanravio.common.ui.personselection.ChildAttendanceButton;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.childprofile.ChildProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The attendance page: children per place and group, sign in and out, naps, moving selected
 * children, temporary places and opening a child's profile.
 */
@RunWith(RobolectricTestRunner.class)
// The package named apart gives this class a sandbox of its own, so its TabHost shadows reach no
// other test class.
@Config(qualifiers = "w400dp-h900dp", instrumentedPackages = "com.lanravio.attendancetabs",
        shadows = {AttendanceFragmentTest.RealTabHost.class, AttendanceFragmentTest.RealTabSpec.class})
public class AttendanceFragmentTest {

    /** Robolectric's TabHost shadow keeps tabs outside the TabWidget; these let the real TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Has no methods of its own, so no TabSpec behaviour is replaced.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void seeChildrenPerPlaceAndGroupAndSearch() {
        StandIn.signedIn();
        MainActivity main = open();
        // At first only one child is on the first tab, Main building.
        assertEquals(List.of("Emma Virtanen"), names(main));
        // A tab's text is its count followed by the place name, and index 4 is the Absent tab,
        // which comes after the places.
        assertEquals("1 Main building", tab(main, 0));
        assertEquals("1 Nap room", tab(main, 1));
        assertEquals("2 Absent", tab(main, 4));
        // Grid row 0 is the header holding the place name and the search field, row 1 is the group
        // heading, and the children's tiles follow.
        assertTrue(((TextView) grid(main).getChildAt(0).findViewById(R.id.containerName)).getText().toString().contains("Main building"));
        assertEquals("Bears", ((TextView) grid(main).getChildAt(1).findViewById(R.id.groupName)).getText().toString());

        // Leo is absent today; Noah of the Owls is in the Bears for now.
        showTab(main, 4);
        assertTrue(StandIn.waitFor(() -> names(main).size() == 2 && names(main).containsAll(List.of("Leo Korhonen", "Noah Laine"))));
        ((EditText) grid(main).getChildAt(0).findViewById(R.id.search)).setText("noa");
        assertTrue(StandIn.waitFor(() -> names(main).equals(List.of("Noah Laine"))));
    }

    @Test
    public void signInAndSignOutByLongPress() {
        StandInServer server = StandIn.signedIn();
        MainActivity main = open();
        showTab(main, 4);
        assertTrue(StandIn.waitFor(() -> names(main).contains("Leo Korhonen")));
        // A long press on an absent child signs the child in at place 1, moving one from the
        // Absent count to Main building.
        longPress(tile(main, "Leo Korhonen"));
        assertTrue(StandIn.waitFor(() -> Long.valueOf(1).equals(place(server, 2))));
        assertTrue(StandIn.waitFor(() -> "2 Main building".equals(tab(main, 0)) && "1 Absent".equals(tab(main, 4))));

        showTab(main, 0);
        // A long press on a signed-in child first asks, through the signOutDialog fragment.
        longPress(tile(main, "Emma Virtanen"));
        DialogFragment ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("signOutDialog");
        ask.getDialog().findViewById(R.id.signOutBtn).performClick();
        // Signing out ends the open sign-in, so place finds none and returns null.
        assertTrue(StandIn.waitFor(() -> place(server, 1) == null));
        assertTrue(StandIn.waitFor(() -> names(main).equals(List.of("Leo Korhonen")) && "1 Main building".equals(tab(main, 0))));
    }

    @Test
    public void keepingChildInSignOutDialogLeavesHerSignedIn() {
        StandInServer server = StandIn.signedIn();
        MainActivity main = open();
        longPress(tile(main, "Emma Virtanen"));
        DialogFragment ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("signOutDialog");
        // Keep closes the dialog without any change, so the child stays at place 1 both in
        // ChildBusiness and on the server.
        ask.getDialog().findViewById(R.id.keepBtn).performClick();
        assertTrue(StandIn.waitFor(() -> ChildBusiness.getInstance().getChild(1).getCurrentPlaceId() == 1));
        assertEquals(Long.valueOf(1), place(server, 1));
        assertEquals(List.of("Emma Virtanen"), names(main));
    }

    @Test
    public void signOutDialogStillSignsOutAfterRotation() {
        StandInServer server = StandIn.signedIn();
        // Built here rather than through StandIn.launchMain so that the controller is at hand for
        // recreate.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(StandIn.waitFor(() -> names(screen.get()).contains("Emma Virtanen")));
        longPress(tile(screen.get(), "Emma Virtanen"));
        // Recreate acts as a rotation: the fragment manager restores the dialog, and its button
        // must still act on the same child.
        screen.recreate();
        // Idling the main looper lets the restored fragments attach before the dialog is looked
        // up.
        shadowOf(getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("signOutDialog");
        ask.getDialog().findViewById(R.id.signOutBtn).performClick();
        assertTrue(StandIn.waitFor(() -> place(server, 1) == null));
    }

    @Test
    public void endAndStartNapInNapRoom() {
        StandInServer server = StandIn.signedIn();
        MainActivity main = open();
        showTab(main, 1);
        assertTrue(StandIn.waitFor(() -> names(main).contains("Aino Nieminen")));
        // Child 3 starts out napping in the Nap room, which the nap mark shows.
        assertEquals(View.VISIBLE, tile(main, "Aino Nieminen").findViewById(R.id.napMark).getVisibility());

        // In the nap room a long press toggles the nap: the first ends it and hides the mark, and
        // the second starts a new one.
        longPress(tile(main, "Aino Nieminen"));
        assertTrue(StandIn.waitFor(() -> !napping(server, 3) && tile(main, "Aino Nieminen").findViewById(R.id.napMark).getVisibility() == View.GONE));
        longPress(tile(main, "Aino Nieminen"));
        assertTrue(StandIn.waitFor(() -> napping(server, 3) && tile(main, "Aino Nieminen").findViewById(R.id.napMark).getVisibility() == View.VISIBLE));
    }

    @Test
    public void selectChildrenCancelAndMoveToAnotherPlace() {
        StandInServer server = StandIn.signedIn();
        MainActivity main = open();
        View moveBar = main.findViewById(R.id.moveBar);

        // The header's select button turns on selection mode, so a tap on a tile selects the child
        // instead of opening the profile.
        grid(main).getChildAt(0).findViewById(R.id.select_deselect_tv).performClick();
        StandIn.tap(tile(main, "Emma Virtanen"));
        assertEquals(1, ChildBusiness.getInstance().getSelectedChildren().size());
        assertEquals(View.VISIBLE, moveBar.getVisibility());
        // Cancel hides the move bar, clears the selection and sets the button text back to Select.
        main.findViewById(R.id.cancelMoveButton).performClick();
        assertEquals(View.GONE, moveBar.getVisibility());
        assertTrue(ChildBusiness.getInstance().getSelectedChildren().isEmpty());
        assertEquals("Select", ((TextView) grid(main).getChildAt(0).findViewById(R.id.select_deselect_tv)).getText().toString());

        // Tapping the place name selects the children of the tab, here the one child.
        grid(main).getChildAt(0).findViewById(R.id.containerName).performClick();
        assertEquals(1, ChildBusiness.getInstance().getSelectedChildren().size());
        main.findViewById(R.id.moveButton).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the choices is the Playground, place 3, so the child's open sign-in moves
        // there and the tab counts follow.
        shadowOf(choose).clickOnItem(2);
        assertTrue(StandIn.waitFor(() -> Long.valueOf(3).equals(place(server, 1))));
        assertTrue(StandIn.waitFor(() -> "0 Main building".equals(tab(main, 0)) && "1 Playground".equals(tab(main, 2))));
        // The move ends selection mode, so the bar hides again.
        assertEquals(View.GONE, moveBar.getVisibility());
    }

    @Test
    public void moveChildToAnotherGroupForNow() {
        StandInServer server = StandIn.signedIn();
        MainActivity main = open();
        grid(main).getChildAt(0).findViewById(R.id.containerName).performClick();
        main.findViewById(R.id.moveButton).performClick();
        // Five places (Absent last), then the groups Bears, Foxes, Owls.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        // Checked on the JSON text of temporaryGroups, which must hold the pair of child 1 and
        // group 2.
        assertTrue(StandIn.waitFor(() -> server.collection("temporaryGroups").toString().contains("\"child\":1,\"group\":2")));
        // Emma now counts among the Foxes, which are not Anna's group.
        assertTrue(StandIn.waitFor(() -> names(main).isEmpty() && "0 Main building".equals(tab(main, 0))));
    }

    @Test
    public void addTemporaryPlaceNeedsName() {
        StandInServer server = StandIn.signedIn();
        MainActivity main = open();
        // The looper is idled so the transaction that adds the addPlace dialog fragment has run
        // before it is looked up.
        places(main).addPlace.performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment add = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("addPlace");
        // With an empty name the button sets an error on the field and adds nothing, so the server
        // keeps its 4 places.
        add.getDialog().findViewById(R.id.addPlaceButton).performClick();
        assertNotNull(((EditText) add.getDialog().findViewById(R.id.placeName)).getError());
        assertEquals(4, server.collection("places").size());

        ((EditText) add.getDialog().findViewById(R.id.placeName)).setText("Museum");
        add.getDialog().findViewById(R.id.addPlaceButton).performClick();
        assertTrue(StandIn.waitFor(() -> server.collection("places").size() == 5));
        // The new tab may land at index 4 or 5, depending on where it goes relative to Absent, so
        // either index is accepted.
        assertTrue(StandIn.waitFor(() -> "0 Museum".equals(tab(main, 4)) || "0 Museum".equals(tab(main, 5))));
    }

    @Test
    public void tapChildOpensProfile() {
        StandIn.signedIn();
        MainActivity main = open();
        StandIn.tap(tile(main, "Emma Virtanen"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChildProfileActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the tapped child's id, 1, under CHILD_ID; 0 is only the default used
        // when the extra is absent.
        assertEquals(1L, next.getLongExtra(ChildProfileActivity.CHILD_ID, 0));
    }

    /** The main screen (signedIn() first) once the first place tab shows its children. */
    private static MainActivity open() {
        MainActivity main = StandIn.launchMain();
        // The first load is given a longer bound, 1500, than the default wait.
        assertTrue(StandIn.waitFor(() -> names(main).contains("Emma Virtanen"), 1500));
        return main;
    }

    /** A touch held past the long-press delay before it is lifted. */
    private static void longPress(View tile) {
        // The events go to the tile's parent grid at the tile's centre, so the grid's own touch
        // handling sees them.
        View grid = (View) tile.getParent();
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by 300 ms between down and up is what holds the touch; the up
        // event's time is read again after that wait.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The place of the child's open sign-in on the server, or null. */
    private static Long place(StandInServer server, long child) {
        for (JsonElement e : server.collection("signins")) {
            JsonObject o = e.getAsJsonObject();
            // A sign-in is open while its end is JSON null, and the first open one found for the
            // child gives the place.
            if (o.get("child").getAsLong() == child && o.get("end").isJsonNull())
                return o.get("place").getAsLong();
        }
        return null;
    }

    private static boolean napping(StandInServer server, long child) {
        for (JsonElement e : server.collection("naps")) {
            JsonObject o = e.getAsJsonObject();
            // A nap is open while its end is JSON null.
            if (o.get("child").getAsLong() == child && o.get("end").isJsonNull())
                return true;
        }
        return false;
    }

    private static PlacesFragment places(MainActivity main) {
        // The places page is a child fragment, tagged places, of the page in the content frame.
        return (PlacesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentByTag("places");
    }

    private static void showTab(MainActivity main, int index) {
        // Idling applies the tab switch and its page's load before anything is read.
        places(main).placeTabHost.setCurrentTab(index);
        shadowOf(getMainLooper()).idle();
    }

    /** The count and name on a place tab, e.g. "1 Main building". */
    private static String tab(MainActivity main, int index) {
        View indicator = places(main).placeTabHost.getTabWidget().getChildTabViewAt(index);
        // Gives null when the index has no indicator, so a wait on a tab that does not exist yet
        // just keeps waiting.
        return indicator == null ? null : ((TextView) indicator.findViewById(R.id.current)).getText() + " "
                + ((TextView) indicator.findViewById(R.id.placeName)).getText();
    }

    private static RecyclerView grid(MainActivity main) {
        shadowOf(getMainLooper()).idle();
        PlacesFragment places = places(main);
        // The tab's page is the fragment in the tabcontent frame; null at any step means the page
        // is not ready.
        androidx.fragment.app.Fragment page = places == null ? null : places.getChildFragmentManager().findFragmentById(android.R.id.tabcontent);
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.childrenList);
    }

    /** The names on the tiles of the place tab shown now. */
    private static List<String> names(MainActivity main) {
        List<String> out = new ArrayList<>();
        RecyclerView grid = grid(main);
        // Only ChildAttendanceButton rows are children, so header rows are skipped, and a missing
        // grid gives an empty list.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++)
            if (grid.getChildAt(i) instanceof ChildAttendanceButton)
                out.add(((ChildAttendanceButton) grid.getChildAt(i)).getChild().getName());
        return out;
    }

    private static ChildAttendanceButton tile(MainActivity main, String name) {
        RecyclerView grid = grid(main);
        // Only the rows the RecyclerView has attached are searched, so a child that is not laid
        // out is not found and null is returned.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i) instanceof ChildAttendanceButton && ((ChildAttendanceButton) grid.getChildAt(i)).getChild().getName().equals(name))
                return (ChildAttendanceButton) grid.getChildAt(i);
        return null;
    }
}
