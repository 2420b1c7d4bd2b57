package com.lanravio.teacherapp.ui.childprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.common.ui.image.ImageViewerActivity;
import com.lanravio.common.ui.personselection.ChildAttendanceButton;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Child profile, About tab: a tap on a child's tile on the attendance page opens the profile,
 * which shows the child's details and carers; a carer's photo opens the picture viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildProfileAboutTest {

    private static ChildAttendanceButton tile(View view, long childId) {
        if (view instanceof ChildAttendanceButton && ((ChildAttendanceButton) view).getChild().getId() == childId)
            return (ChildAttendanceButton) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ChildAttendanceButton found = tile(((ViewGroup) view).getChildAt(i), childId);
                if (found != null)
                    return found;
            }
        return null;
    }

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
    public void tappingAChildOpensAboutWithProfileCarersAndCarerPhoto() {
        StandIn.signedIn();
        MainActivity main = StandIn.launchMain();
        View decor = main.getWindow().getDecorView();
        assertTrue(StandIn.waitFor(() -> tile(decor, 1) != null));
        StandIn.tap(tile(decor, 1));

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChildProfileActivity.class.getName(), intent.getComponent().getClassName());
        ChildProfileActivity profile = Robolectric.buildActivity(ChildProfileActivity.class, intent).setup().get();
        LinearLayout details = profile.findViewById(R.id.profiletable);
        LinearLayout carers = profile.findViewById(R.id.carerstable);
        assertTrue(StandIn.waitFor(() -> details.getChildCount() > 0 && carers.getChildCount() > 0));
        assertTrue(texts(details), texts(details).contains("14/03/2021"));
        assertTrue(texts(details).contains("Peanuts"));
        assertTrue(texts(carers), texts(carers).contains("Maria Virtanen"));

        carers.getChildAt(0).performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
    }
}
