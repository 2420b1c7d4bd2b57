/*
 * Supplies view holders for the sub-goal list: each row is inflated from item_achivment and
 * wrapped in a SubGoalListViewHolder, while setItems and the click listener come from
 * BaseLearningAdapter.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.subgoal;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningAdapter;

public class SubGoalListAdapter extends BaseLearningAdapter {
    @Override
    public BaseViewHolder<Curriculum> onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new SubGoalListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achivment, parent, false));
    }
}
