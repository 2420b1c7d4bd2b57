/*
 * Shows the top level of a curriculum list in a RecyclerView and drills down on tap. A tapped item
 * with no children is passed to clickedItem with 2. A tapped item with children updates the
 * activity's path and shows a SubGoalFragment built from its child list. One static instance is
 * reused: getInstance(list) writes the list into the shared bundle as arguments, onViewCreated
 * reads it back, and onDestroy drops the static reference so the next call builds a new fragment.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.goal;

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
import com.lanravio.teacherapp.ui.dailyreport.learning.subgoal.SubGoalFragment;

import java.io.Serializable;
import java.util.List;

public class GoalFragment extends BaseLearningFragment {

    /**
     * Shared by both getInstance overloads and cleared in onDestroy only while it still refers to
     * the destroyed fragment.
     */
    private static GoalFragment instance;
    private RecyclerView recyclerView;

    /**
     * Reuses one shared fragment instance until it is destroyed, so arguments set earlier stay in
     * place.
     */
    public static GoalFragment getInstance() {
        if (instance == null)
            instance = new GoalFragment();
        return instance;
    }

    public static GoalFragment getInstance(List<Curriculum> curriculums) {
        if (instance == null)
            instance = new GoalFragment();

        // Arguments change only while the fragment is not visible, so a list passed during display
        // is ignored and the shown list stays. The list must also implement Serializable, or the
        // cast throws ClassCastException.
        if (!instance.isVisible()) {
            instance.bundle.putSerializable("curriculums", (Serializable) curriculums);
            instance.setArguments(instance.bundle);
        }
        return instance;
    }

    @Override
    protected int provideFragment() {
        return R.layout.fragment_goal;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Requires arguments set by getInstance(list) at some point. If only the no-argument
        // getInstance was ever used, getArguments() is null and this line throws.
        curriculumList = (List<Curriculum>) getArguments().get("curriculums");
        recyclerView = v.findViewById(R.id.subjectAreaList);
        adapter = new GoalListAdapter();
        adapter.setItems(curriculumList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));

        // Runs after the adapter is created, because itemClick installs the listener on that
        // adapter.
        itemClick();
    }

    @Override
    protected void itemClick() {
        super.itemClick();

        adapter.setOnItemClickListener(new ClickListener() {
            @Override
            public void onClickListener(ItemClick item) {
                Curriculum value = (Curriculum) item.getItem();
                // Leaf items are selected directly; others open their sub-goals
                if (value.getNextList().isEmpty())
                    clickedItem(item, value, 2);
                else {
                    activity.setPathImage();
                    activity.setPath(value);
                    // Children are looked up by the clicked position in curriculumList, so
                    // positions in the adapter must match that list.
                    showFragment(SubGoalFragment.getInstance(curriculumList.get(item.getPosition()).getNextList()));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps an older instance being destroyed from clearing a newer one
        // already stored.
        if (instance == this) {
            instance = null;
        }
    }
}
