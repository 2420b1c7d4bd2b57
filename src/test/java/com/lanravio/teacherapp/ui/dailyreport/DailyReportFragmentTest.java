/*
 * Checks the Daily report page opened from drawer item 2. It covers the tab count and the grid
 * rows per tab, multi-select of children and the bathroom dialog it leads to, the refusal of an
 * educator mixed with a group, and the activities tab starting the learning composer. RealTabHost
 * and RealTabSpec are registered as shadows in @Config. open, texts and row are shared helpers
 * that reach the page and find grid rows by their visible names.
 */
package com.lanravio.teacherapp.ui.dailyreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Daily report: the categories as tabs and the children by group; selecting children. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp", shadows = {DailyReportFragmentTest.RealTabHost.class, DailyReportFragmentTest.RealTabSpec.class})
public class DailyReportFragmentTest {

    /** Robolectric's TabHost shadow keeps tabs out of the TabWidget; this lets the real one run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Declares no methods of its own, so it replaces the default TabSpec shadow without adding any
    // behaviour.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Opens Daily report from the drawer (after signedIn()) on the given tab. */
    static DailyReportFragment open(String tab) {
        MainActivity main = StandIn.launchMain();
        StandIn.openDrawerItem(main, 2);
        DailyReportFragment f = (DailyReportFragment) main.getSupportFragmentManager().findFragmentByTag("daily_report");
        // Waits until at least one tab exists and the grid shows more than one row, a header plus
        // a tile, before a tab is chosen.
        assertTrue(StandIn.waitFor(() -> f.sResourceTabHost.getTabWidget().getTabCount() > 0 && texts(f).size() > 1));
        f.sResourceTabHost.setCurrentTabByTag(tab);
        // A condition that is never true just runs the app up to the given bound, here 3, so the
        // tab switch can settle; the result is ignored.
        StandIn.waitFor(() -> false, 3);
        return f;
    }

    /** The names on the grid: group headers and children's tiles in order. */
    static List<String> texts(DailyReportFragment f) {
        RecyclerView list = f.getView().findViewById(R.id.childrenList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Tiles are DRChildButton views with their name in tvName; any other row is read as a
            // group header through groupName. Only rows that are currently attached are read.
            out.add(((TextView) v.findViewById(v instanceof DRChildButton ? R.id.tvName : R.id.groupName)).getText().toString());
        }
        return out;
    }

    /** The grid row (tile or header) showing the given name. */
    static View row(DailyReportFragment f, String name) {
        // The index from texts matches the attached child order; an absent name gives -1, and
        // getChildAt then returns null.
        return ((RecyclerView) f.getView().findViewById(R.id.childrenList)).getChildAt(texts(f).indexOf(name));
    }

    @Test
    public void categoriesAsTabsAndChildrenByGroup() {
        StandIn.signedIn();
        DailyReportFragment f = open("activities");
        // The assertion fixes the number of category tabs at 7.
        assertEquals(7, f.sResourceTabHost.getTabWidget().getTabCount());
        // On the activities tab the Bears header and its four child tiles come first, followed by
        // the Educators header and one educator tile.
        assertEquals(Arrays.asList("Bears", "Aino", "Emmi", "Leo", "Noah", "Educators", "Anna Berg"), texts(f));

        f.sResourceTabHost.setCurrentTabByTag("bathroom");
        StandIn.waitFor(() -> false, 3);
        // On the bathroom tab only the group and its children are shown, and the toolbar title
        // follows the tab.
        assertEquals(Arrays.asList("Bears", "Aino", "Emmi", "Leo", "Noah"), texts(f));
        assertEquals(f.getString(R.string.dr_title_bathroom), ((TextView) f.getActivity().findViewById(R.id.titleTv)).getText().toString());
    }

    @Test
    public void selectChildrenThenDoneOpensTheDialogForAll() {
        com.lanravio.standin.StandInServer server = StandIn.signedIn();
        DailyReportFragment f = open("bathroom");
        // The selectMode view on the group header turns on selection; the same view then reads
        // Done and ends it.
        TextView select = row(f, "Bears").findViewById(R.id.selectMode);
        select.performClick();
        StandIn.tap(row(f, "Aino"));
        StandIn.tap(row(f, "Leo"));
        StandIn.waitFor(() -> false, 3);
        // While selection is on, a tapped tile shows its selection mark.
        assertEquals("Done", ((TextView) row(f, "Bears").findViewById(R.id.selectMode)).getText().toString());
        assertEquals(View.VISIBLE, row(f, "Leo").findViewById(R.id.ivSelectionMark).getVisibility());

        // Tapping Done opens the bathroom dialog for the selected children, found by its bathroom
        // tag in the parent fragment manager.
        row(f, "Bears").findViewById(R.id.selectMode).performClick();
        StandIn.waitFor(() -> false, 3);
        DRBathDialogFragment bath = (DRBathDialogFragment) f.getParentFragmentManager().findFragmentByTag("bathroom");
        String names = ((TextView) bath.getView().findViewById(R.id.childrenList)).getText().toString();
        assertTrue(names, names.contains("Aino") && names.contains("Leo") && !names.contains("Emmi"));
        bath.getView().findViewById(R.id.rb_diaper).performClick();
        bath.getView().findViewById(R.id.okButton).performClick();
        // Choosing diaper and OK must write one bathroom log entry per selected child, so two.
        assertTrue(StandIn.waitFor(() -> server.collection("dailyReportBathroomLogEntries").size() == 2));
        // The entries come in no fixed order, so the two child ids are sorted before they are
        // compared with 2 and 3.
        assertEquals("[2, 3]", "[" + Math.min(child(server, 0), child(server, 1)) + ", " + Math.max(child(server, 0), child(server, 1)) + "]");
    }

    // Reads the child id of entry i, in stored order.
    static long child(com.lanravio.standin.StandInServer server, int i) {
        return server.collection("dailyReportBathroomLogEntries").get(i).getAsJsonObject().get("child").getAsLong();
    }

    @Test
    public void educatorWithChildrenIsRefused() {
        StandIn.signedIn();
        DailyReportFragment f = open("activities");
        // Tapping the header's name selects the whole group, so the later tap on the educator
        // mixes both kinds and the toast refuses it.
        row(f, "Bears").findViewById(R.id.groupName).performClick();
        StandIn.waitFor(() -> false, 3);
        StandIn.tap(row(f, "Anna Berg"));
        assertEquals(f.getString(R.string.oops_cannot_select_child_groups_and_educator_in_the_same_post), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activitiesTabOpensTheLearningComposerForTheChild() {
        StandIn.signedIn();
        DailyReportFragment f = open("activities");
        StandIn.tap(row(f, "Emmi"));
        // On the activities tab a single tap on a tile goes straight to LearningActivity, with a
        // one-child list in the children extra.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(com.lanravio.teacherapp.ui.dailyreport.learning.learning.LearningActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((List<?>) next.getSerializableExtra("children")).size());
    }
}
