package com.lanravio.teacherapp.ui.dailyreport.learning.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.business.KindergartenBusiness;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.dailyreport.DRChildButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The learning post composer: opened from the daily report's activities tab, curriculum drill-down, grades, search, media, publish. */
@RunWith(RobolectricTestRunner.class)
public class LearningActivityTest {

    /** The daily report's activities tab, and the tile of the child with the given name. */
    private static View activitiesTile(MainActivity main, String name) {
        assertTrue(StandIn.waitFor(() -> KindergartenBusiness.getInstance().getKindergarten() != null));
        StandIn.openDrawerItem(main, 2);
        View page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        TabHost tabs = page.findViewById(android.R.id.tabhost);
        assertTrue(StandIn.waitFor(() -> tabs.getCurrentTabTag() != null));
        tabs.setCurrentTabByTag("activities");
        RecyclerView grid = page.findViewById(R.id.childrenList);
        View[] tile = new View[1];
        assertTrue(StandIn.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++)
                if (grid.getChildAt(i) instanceof DRChildButton && ((DRChildButton) grid.getChildAt(i)).getChild().getNickname().equals(name))
                    tile[0] = grid.getChildAt(i);
            return tile[0] != null;
        }));
        return tile[0];
    }

    @Test
    public void activitiesTabOpensComposerForChildAndLoadsCurriculums() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandIn.signedIn();
        MainActivity main = StandIn.launchMain();
        StandIn.tap(activitiesTile(main, "Emmi"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LearningActivity.class.getName(), next.getComponent().getClassName());

        LearningActivity learning = Robolectric.buildActivity(LearningActivity.class, next).setup().get();
        assertTrue(StandIn.waitFor(() -> learning.getActivityLayout().getVisibility() == View.VISIBLE && learning.getProgress().getVisibility() == View.GONE));
        assertEquals("Emma Virtanen", ((TextView) learning.findViewById(R.id.name)).getText().toString());
        learning.findViewById(R.id.createActivities).performClick();
        assertEquals("Early Childhood Curriculum", learning.getCurriculums().getCurriculums().get(0).getTitle());
    }
}
