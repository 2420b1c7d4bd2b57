/*
 * Opens the Meals page from drawer item 6 with the StandInServer's seeded menus and checks how it
 * splits them into two lists. Four menus from today on go under comingup with today first, and one
 * menu from yesterday goes under past.
 */
package com.lanravio.teacherapp.ui.meals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lanravio.common.pojo.Menu;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawer item 6: the menus, today and later under "Coming up", earlier days under "Past". */
@RunWith(RobolectricTestRunner.class)
public class MealsFragmentTest {

    @Test
    public void mealsPageSplitsMenusIntoComingUpAndPast() {
        StandIn.signedIn();
        MainActivity main = StandIn.launchMain();
        StandIn.openDrawerItem(main, 6);

        ListView comingUp = main.findViewById(R.id.comingup);
        // The adapter is set only once loading ends, so the null check must run before the count.
        assertTrue(StandIn.waitFor(() -> comingUp.getAdapter() != null && comingUp.getAdapter().getCount() == 4));
        assertEquals(new LocalDate(), ((Menu) comingUp.getAdapter().getItem(0)).getDate());
        ListView past = main.findViewById(R.id.past);
        // past is read without waiting, right after comingup has filled.
        assertEquals(1, past.getAdapter().getCount());
        assertEquals(new LocalDate().minusDays(1), ((Menu) past.getAdapter().getItem(0)).getDate());
    }
}
