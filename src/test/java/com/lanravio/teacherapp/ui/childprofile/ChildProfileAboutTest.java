/*
 * Opens a child's profile through ChildProfileNotesTest.openProfile(1, 0), waits for both the
 * details and the carers tables to fill, and checks their flattened text for known values. It then
 * clicks the first carer row and expects the next started activity to be ImageViewerActivity.
 */
package com.lanravio.teacherapp.ui.childprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.common.ui.image.ImageViewerActivity;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Child profile, About tab: the child's details and carers; a carer's photo opens the picture
 * viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildProfileAboutTest {

    /**
     * Flattens a table with one line per row, label then value; a row without a value view adds
     * only its label, and a row without a label view throws.
     */
    private static String texts(LinearLayout table) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            TextView label = table.getChildAt(i).findViewById(R.id.label);
            TextView value = table.getChildAt(i).findViewById(R.id.value);
            s.append(label.getText()).append(value == null ? "" : value.getText()).append('\n');
        }
        return s.toString();
    }

    @Test
    public void aboutShowsProfileCarersAndCarerPhotoOpensViewer() {
        StandIn.signedIn();
        ChildProfileActivity profile = ChildProfileNotesTest.openProfile(1, 0);
        LinearLayout details = profile.findViewById(R.id.profiletable);
        LinearLayout carers = profile.findViewById(R.id.carerstable);
        assertTrue(StandIn.waitFor(() -> details.getChildCount() > 0 && carers.getChildCount() > 0));
        // The flattened table is passed as the failure message, so a failing check prints
        // everything the table shows.
        assertTrue(texts(details), texts(details).contains("14/03/2021"));
        assertTrue(texts(details).contains("Peanuts"));
        assertTrue(texts(carers), texts(carers).contains("Maria Virtanen"));

        carers.getChildAt(0).performClick();
        // Robolectric records activities started by the application; this returns null if the
        // click started none, and the next line would then throw.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
    }
}
