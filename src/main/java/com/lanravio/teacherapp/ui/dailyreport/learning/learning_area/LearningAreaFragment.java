/*
 * Top level of the curriculum drill-down. getInstance stores the curriculum list in the shared
 * instance's bundle and arguments, and onViewCreated reads it back into curriculumList and a new
 * adapter. A row tap either selects a leaf through clickedItem, or updates the activity's path and
 * shows GoalFragment with the tapped item's children. bundle, curriculumList, adapter, activity
 * and showFragment are inherited from BaseLearningFragment.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning_area;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.ui.base.ClickListener;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.goal.GoalFragment;

import java.io.Serializable;
import java.util.List;

/**
 * Shows the learning areas of a curriculum (level 1) and opens the goals of an area.
 */
public class LearningAreaFragment extends BaseLearningFragment {

    /**
     * Cleared in onDestroy, so each getInstance after that builds a new fragment.
     */
    private static LearningAreaFragment instance;
    private RecyclerView recyclerView;

    /**
     * Reuses one shared fragment instance until it is destroyed; arguments are only replaced while
     * it is not visible.
     */
    public static LearningAreaFragment getInstance(List<Curriculum> curriculums) {
        if (instance == null)
            instance = new LearningAreaFragment();

        // While the fragment is on screen, a call returns it still showing its earlier list,
        // because the new list is ignored.
        if (!instance.isVisible()) {
            instance.bundle.putSerializable(CURRICULUMS_EXTRA, (Serializable) curriculums);
            instance.setArguments(instance.bundle);
        }
        return instance;
    }

    @Override
    protected int provideFragment() {
        return R.layout.fragment_learning_area;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Needs the arguments set by getInstance; a fragment shown without them has null arguments
        // here.
        curriculumList = (List<Curriculum>) getArguments().get(CURRICULUMS_EXTRA);
        recyclerView = v.findViewById(R.id.learningAreaList);
        adapter = new LearningAreaListAdapter();
        adapter.setItems(curriculumList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));

        itemClick();
    }

    @Override
    protected void itemClick() {
        super.itemClick();

        // Replaces the listener set by the base itemClick with one that chooses between selecting
        // and drilling down.
        adapter.setOnItemClickListener(new ClickListener() {
            @Override
            public void onClickListener(ItemClick item) {
                Curriculum value = (Curriculum) item.getItem();
                // Leaf items are selected directly; others open their goals
                if (value.getNextList().isEmpty())
                    clickedItem(item, value, 1);
                else {
                    // The path is updated before the goals fragment replaces this one, so the
                    // header already names the tapped area.
                    activity.setPathImage();
                    activity.setPath(value);
                    // The children are read from curriculumList at the tapped position, the same
                    // list the adapter shows, so they match value while that list is unchanged.
                    showFragment(GoalFragment.getInstance(curriculumList.get(item.getPosition()).getNextList()));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only if it still points at this fragment, so destroying
        // an older fragment cannot drop a newer shared instance.
        if (instance == this) {
            instance = null;
        }
    }
}
