package com.lanravio.teacherapp.ui.dailyreport.learning.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.business.KindergartenBusiness;
import com.lanravio.common.pojo.curriculum.DailyChildren;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.assessment.AssessmentFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.curriculum.CurriculumFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.goal.GoalFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning_area.LearningAreaFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.objective.ObjectiveFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.subgoal.SubGoalFragment;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.dailyreport.DRChildButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** The learning post composer: opened from the daily report's activities tab, curriculum drill-down, grades, search, media, publish. */
@RunWith(RobolectricTestRunner.class)
public class LearningActivityTest {

    private StandInServer server;

    /** The composer singletons hold their views and activity across tests: start them anew. */
    @Before
    public void setUp() throws ReflectiveOperationException {
        for (Class<?> c : new Class<?>[]{LearningFragment.class, CurriculumFragment.class, LearningAreaFragment.class, GoalFragment.class,
                SubGoalFragment.class, ObjectiveFragment.class, AssessmentFragment.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = StandIn.signedIn();
    }

    /** LearningActivity started as DailyReportFragment starts it, once its curriculums are loaded. */
    private static LearningActivity open(DailyChildren... children) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningActivity.class);
        intent.putExtra("children", new ArrayList<>(Arrays.asList(children)));
        LearningActivity learning = Robolectric.buildActivity(LearningActivity.class, intent).setup().get();
        assertTrue(StandIn.waitFor(() -> learning.getProgress().getVisibility() == View.GONE));
        return learning;
    }

    /** The row with the given title in the shown curriculum level. */
    private static View row(LearningActivity learning, String title) {
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) ((ViewGroup) learning.getSupportFragmentManager().findFragmentById(R.id.learning_content).getView())
                .getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.messageTextView)).getText().toString().equals(title))
                return list.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    private static void click(LearningActivity learning, String title) {
        row(learning, title).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View actionBar(LearningActivity learning, int id) {
        return learning.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** Drills down to the first objective of the seed curriculum and ticks it. */
    private static View tickObjective(LearningActivity learning) {
        learning.findViewById(R.id.createActivities).performClick();
        for (String level : new String[]{"Early Childhood Curriculum", "Language and communication", "Listening and speaking", "Understands stories"})
            click(learning, level);
        click(learning, "Retells a short story in own words");
        return row(learning, "Retells a short story in own words");
    }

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

    @Test
    public void drillDownTicksObjectiveAndAddTurnsItIntoPost() {
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"));
        tickObjective(learning);
        assertEquals("Curriculums > Early Childhood Curriculum > Language and communication > Listening and speaking > Understands stories",
                ((TextView) learning.findViewById(R.id.pathView)).getText().toString().trim());
        assertEquals(View.VISIBLE, actionBar(learning, R.id.addCurr).getVisibility());

        actionBar(learning, R.id.addCurr).performClick();
        actionBar(learning, R.id.backToDaily).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView posts = learning.findViewById(R.id.postList);
        assertEquals(1, posts.getAdapter().getItemCount());
    }
}
