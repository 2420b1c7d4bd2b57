/*
 * Puts a DailyReportAdapter over two Generic items into a RecyclerView inside a real activity. It
 * forces a measure and layout pass so that view holders get bound. It then checks the first row's
 * holder type, its text and the click callback's position. For the second item's view type it
 * checks that a learning holder is created.
 */
package com.lanravio.common.ui.dailyreport.newdaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.R;
import com.lanravio.common.pojo.Generic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A child's daily report list: learning rows get the learning layout, other rows the event row,
 * and a tapped row reports its position in the data list.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReportAdapterTest {

    @Test
    public void learningRowUsesLearningLayoutAndTapReportsDataPosition() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Generic> items = new ArrayList<>(Arrays.asList(
                generic("MED", "Ibuprofen", "5 ml"), generic("ACTIVITY", "", "")));
        DailyReportAdapter adapter = new DailyReportAdapter(items);
        List<Integer> tapped = new ArrayList<>();
        // The callback records each reported position, so the assert below can check both which
        // position arrived and that it arrived exactly once.
        adapter.setOnClickEvent((view, position) -> tapped.add(position));

        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        // The 1080 by 4000 size leaves room for both rows to be laid out.
        root.addView(recycler, new FrameLayout.LayoutParams(1080, 4000));
        activity.setContentView(root);
        // Without this explicit measure and layout, no holders are bound, and
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);

        RecyclerView.ViewHolder medRow = recycler.findViewHolderForAdapterPosition(0);
        assertTrue(medRow instanceof DailyReportViewHolder);
        // The first item's row1 value, "Ibuprofen", is expected in the raw1 view of the event row.
        assertEquals("Ibuprofen", ((TextView) medRow.itemView.findViewById(R.id.raw1)).getText().toString());
        medRow.itemView.performClick();
        assertEquals(Arrays.asList(0), tapped);

        // The holder is created straight from the second item's view type, so the check does not
        // depend on that row having been laid out.
        RecyclerView.ViewHolder learningRow = adapter.createViewHolder(recycler, adapter.getItemViewType(1));
        assertTrue(learningRow instanceof DailyReportViewHolderLearning);
    }

    /**
     * Every item gets the same fixed time; only the type and the two row texts differ.
     */
    private static Generic generic(String type, String row1, String row2) {
        Generic generic = new Generic();
        generic.setType(type);
        generic.setTime(new DateTime(2024, 5, 6, 9, 5));
        generic.setRow1(row1);
        generic.setRow2(row2);
        return generic;
    }
}
