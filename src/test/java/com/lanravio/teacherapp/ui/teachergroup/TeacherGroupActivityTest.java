/*
 * Follows the path from the drawer into the teacher's group choice. After signing in, it waits for
 * the header name, opens drawer item 9, taps the group selection button and starts
 * TeacherGroupActivity with the intent that tap fired. The list must load three groups with only
 * the first ticked. Ticking the second and tapping the save control must finish the activity.
 * Teacher 1 on the server must then have groups [1,2], and group 2 must be added to
 * TeacherBusiness's current teacher.
 */
package com.lanravio.teacherapp.ui.teachergroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings' "My groups": the kindergarten's groups with the teacher's ticked; saving patches her. */
@RunWith(RobolectricTestRunner.class)
public class TeacherGroupActivityTest {

    @Test
    public void myGroupsTicksTeachersGroupsAndSavesChoice() {
        StandInServer server = StandIn.signedIn();
        MainActivity main = StandIn.launchMain();
        assertTrue(StandIn.waitFor(() -> "Anna Berg".equals(((TextView) main.findViewById(R.id.teacherName)).getText().toString())));
        StandIn.openDrawerItem(main, 9);
        main.findViewById(R.id.groupSelectionButton).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        TeacherGroupActivity groups = Robolectric.buildActivity(TeacherGroupActivity.class, next).setup().get();
        // Views are reached by position: the content root's first child holds the list at index 0
        // and the save control at index 1, so reordering that layout breaks these lookups.
        ViewGroup layout = (ViewGroup) ((ViewGroup) groups.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(0);
        assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        layout.getChildAt(1).performClick();

        assertTrue(StandIn.waitFor(groups::isFinishing));
        assertEquals("[1,2]", server.find("teachers", 1).get("groups").toString());
        assertTrue(TeacherBusiness.getInstance().getCurrentTeacher().getGroups().contains(2L));
    }
}
