/*
 * Shows one level of a curriculum tree as a vertical list and drills down when a row is tapped. A
 * single static instance is reused: getInstance(List) stores the list under "curriculums" in the
 * inherited bundle and sets it as arguments, and onViewCreated reads it back to fill a
 * SubGoalListAdapter. Tapping a row that has children updates the activity's path and shows
 * ObjectiveFragment with those children. Tapping a row without children passes it to clickedItem
 * with 3. onDestroy drops the static reference so the next request builds a new fragment.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.subgoal;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.ui.base.ClickListener;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.objective.ObjectiveFragment;

import java.io.Serializable;
import java.util.List;

/**
 * Keeps a single shared instance until it is destroyed, so navigation to this level reuses the
 * same fragment and its arguments.
 */
public class SubGoalFragment extends BaseLearningFragment {

    private static SubGoalFragment instance;
    private RecyclerView recyclerView;

    public static SubGoalFragment getInstance() {
        if (instance == null) {
            instance = new SubGoalFragment();
        }
        return instance;
    }

    /**
     * Arguments are replaced only while the fragment is not visible, so a fragment on screen keeps
     * the list it was shown with. The list must be a Serializable implementation, or the cast
     * throws ClassCastException.
     */
    public static SubGoalFragment getInstance(List<Curriculum> curriculumList) {
        if (instance == null) {
            instance = new SubGoalFragment();
        }
        if (!instance.isVisible()) {
            instance.bundle.putSerializable("curriculums", (Serializable) curriculumList);
            instance.setArguments(instance.bundle);
        }
        return instance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // curriculumList and adapter are inherited fields that itemClick reads later, so they must
        // be set before itemClick runs.
        curriculumList = (List<Curriculum>) getArguments().get("curriculums");

        recyclerView = view.findViewById(R.id.chapterList);

        adapter = new SubGoalListAdapter();
        adapter.setItems(curriculumList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // Called after the adapter is created, because itemClick dereferences adapter.
        itemClick();
    }

    @Override
    protected void itemClick() {
        super.itemClick();
        adapter.setOnItemClickListener(new ClickListener() {
            @Override
            public void onClickListener(ItemClick itemClick) {
                Curriculum item = (Curriculum) itemClick.getItem();
                // getNextList() must be non-null here; an empty list means there is no deeper
                // level to open.
                if (item.getNextList().isEmpty()) {
                    clickedItem(itemClick, item, 3);
                } else {
                    activity.setPathImage();
                    activity.setPath(item);
                    // The children are taken from curriculumList at the clicked position, which is
                    // the list given to the adapter, so the position must match the tapped item.
                    showFragment(ObjectiveFragment.getInstance(
                            curriculumList.get(itemClick.getPosition()).getNextList())
                    );
                }
            }
        });
    }

    @Override
    protected int provideFragment() {
        return R.layout.fragment_sub_goal;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when the static field still points at this object, so destroying an older
        // fragment cannot discard a newer shared instance.
        if (instance == this) {
            instance = null;
        }
    }
}
