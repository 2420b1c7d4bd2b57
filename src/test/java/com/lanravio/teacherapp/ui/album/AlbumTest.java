/*
 * Exercises the album page reached through drawer item 7 with the signed-in data: the category
 * list, a category's picture grid, deleting by long press, opening the gallery, and tagging
 * children on a picture through the tag selection screen. openAlbum and openCategory wait for each
 * list to fill before it is used, and openTagging goes from the grid to the gallery and on to the
 * tagging screen. Results are checked in the server's pictures collection, and views are found by
 * shownWithTag through the objects kept in their tags.
 */
package com.lanravio.teacherapp.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.Group;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.peopleselection.tagselection.ChildPositionSelectionActivity;
import com.lanravio.teacherapp.ui.peopleselection.tagselection.PictureTagSelectionActivity;
import com.lanravio.teacherapp.ui.picturegallery.PictureGalleryActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The album from the drawer: the categories with their previews, a category's picture grid, a
 * picture deleted by long press, and a tap opening the full-screen gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    private MainActivity openAlbum() {
        MainActivity main = StandIn.launchMain();
        StandIn.openDrawerItem(main, 7);
        ListView categories = main.findViewById(R.id.albumCategories);
        // Waits until the list has more than one row, so it holds more than just its first entry
        // before any test reads it.
        assertTrue(StandIn.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1));
        return main;
    }

    private GridView openCategory(MainActivity main, int position) {
        ListView categories = main.findViewById(R.id.albumCategories);
        // Calling performItemClick with a freshly built row and its position as the id acts as a
        // tap on that row.
        categories.performItemClick(categories.getAdapter().getView(position, null, categories), position, position);
        // The category page replaces the list, so the grid is only looked up once it exists.
        StandIn.waitFor(() -> main.findViewById(R.id.photoGrid) != null);
        GridView grid = main.findViewById(R.id.photoGrid);
        assertTrue(StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        return grid;
    }

    @Test
    public void overviewListsAllPicturesGroupsAndTeachers() {
        StandIn.signedIn();
        MainActivity main = openAlbum();
        ListView categories = main.findViewById(R.id.albumCategories);
        // All pictures, Anna's group Bears, and the three teachers.
        assertEquals(5, categories.getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AlbumMainTeacherFragment);
    }

    @Test
    public void longPressDeletesThePictureAfterConfirming() {
        StandInServer server = StandIn.signedIn();
        // Counted before the album opens, so a drop of exactly one on the server proves a single
        // delete.
        int before = server.collection("pictures").size();
        MainActivity main = openAlbum();
        GridView grid = openCategory(main, 0);
        int shown = grid.getAdapter().getCount();

        // Calls the grid's long-click listener directly on picture 0, which asks for confirmation
        // in an AlertDialog.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming with the positive button deletes the picture on the server, and the grid then
        // shows one picture fewer.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(StandIn.waitFor(() -> server.collection("pictures").size() == before - 1));
        assertTrue(StandIn.waitFor(() -> grid.getAdapter().getCount() == shown - 1));
    }

    @Test
    public void tapOpensTheGalleryAtThePicture() {
        StandIn.signedIn();
        MainActivity main = openAlbum();
        GridView grid = openCategory(main, 0);

        // Tapping position 1 must pass 1 as picturePosition, so that the gallery opens at the
        // picture that was tapped.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(PictureGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("picturePosition", -1));
    }

    @Test
    public void groupTapTagsItsChildrenWithConsent() {
        StandInServer server = StandIn.signedIn();
        MainActivity main = openAlbum();
        // Picture 2 has only Oliver tagged; the group is tapped before any child.
        View root = openTagging(main).getWindow().getDecorView();
        // Waits for child 3's tile and for child 1's profile to load before the group header is
        // tapped.
        assertTrue(StandIn.waitFor(() -> tile(root, 3) != null && ChildBusiness.getInstance().getChild(1).getChildProfile() != null));
        // The group header is the shown view whose tag is a Group.
        StandIn.tap(header(root));

        // The tab's group holds all children: Emma, Leo and Noah have photo consent and are tagged
        // beside Oliver; Aino and Ella, without it, are not.
        Set<Long> expected = new HashSet<>(Arrays.asList(1L, 2L, 4L, 6L));
        // Reads picture 2's tags from the server until their child ids equal the expected set
        // exactly, so an extra tag fails the check as surely as a missing one.
        assertTrue(StandIn.waitFor(() -> {
            Set<Long> ids = new HashSet<>();
            for (JsonElement tag : server.find("pictures", 2).getAsJsonArray("children"))
                ids.add(tag.getAsJsonObject().get("child").getAsLong());
            return ids.equals(expected);
        }));
    }

    /**
     * The tagging screen of the newest picture, picture 2 with Oliver tagged, opened from its
     * gallery page.
     */
    private PictureTagSelectionActivity openTagging(MainActivity main) {
        openCategory(main, 0);
        // The gallery is built from an intent made here at position 0, not from a tap on the grid.
        Intent open = new Intent(main, PictureGalleryActivity.class).putExtra("picturePosition", 0);
        PictureGalleryActivity gallery = Robolectric.buildActivity(PictureGalleryActivity.class, open).setup().get();
        TextView tagged = gallery.findViewById(R.id.taggedChildren);
        // Waiting until the tagged child's name shows makes sure the picture's data has loaded
        // before its menu is used.
        assertTrue(StandIn.waitFor(() -> tagged != null && tagged.getText().toString().contains("Oliver")));
        // The tag action starts the tagging screen, whose intent is then taken from the activities
        // the gallery started.
        shadowOf(gallery).clickMenuItem(R.id.action_tag);
        return Robolectric.buildActivity(PictureTagSelectionActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
    }

    private static View header(View view) {
        return shownWithTag(view, tag -> tag instanceof Group);
    }

    private static View tile(View view, long childId) {
        return shownWithTag(view, tag -> tag instanceof Child && ((Child) tag).getId() == childId);
    }

    private static View shownWithTag(View view, Predicate<Object> tag) {
        // A view matches only when its tag passes the test and the view is shown; hidden views
        // with a matching tag are passed over.
        if (tag.test(view.getTag()) && view.isShown())
            return view;
        if (view instanceof ViewGroup) {
            // Searches depth first through the children in order, so the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownWithTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void galleryNamesTaggedChildrenAndTagsAChildWithoutConsentInARegion() {
        StandInServer server = StandIn.signedIn();
        MainActivity main = openAlbum();
        // The newest picture comes first: picture 2, with Oliver tagged.
        PictureTagSelectionActivity tags = openTagging(main);
        View aino = tags.getWindow().getDecorView();
        assertTrue(StandIn.waitFor(() -> tile(aino, 3) != null));
        // Child 3 has no photo consent, so tapping that tile starts the position selection for a
        // result instead of tagging the child at once.
        StandIn.tap(tile(aino, 3));

        Intent position = shadowOf(tags).getNextStartedActivityForResult().intent;
        // Starts for a result are read in order, so when the first one is not the position screen
        // the next one is taken.
        if (!position.getComponent().getClassName().equals(ChildPositionSelectionActivity.class.getName()))
            position = shadowOf(tags).getNextStartedActivityForResult().intent; // the gallery's start of this screen
        assertEquals(ChildPositionSelectionActivity.class.getName(), position.getComponent().getClassName());
        // Returning RESULT_OK with x 5, y 6, width 7 and height 8 must tag child 3 with that
        // region on the server.
        shadowOf(tags).receiveResult(position, Activity.RESULT_OK,
                new Intent().putExtra("x", 5).putExtra("y", 6).putExtra("width", 7).putExtra("height", 8));
        assertTrue(StandIn.waitFor(() -> {
            // Only child 3's tag is examined, and its width has to equal the 7 that was returned.
            for (JsonElement tag : server.find("pictures", 2).getAsJsonArray("children"))
                if (tag.getAsJsonObject().get("child").getAsLong() == 3)
                    return tag.getAsJsonObject().get("width").getAsInt() == 7;
            return false;
        }));
    }
}
