/*
 * Supplies learning area rows: every view type gets a LearningAreaListViewHolder over a freshly
 * inflated item_achivment layout.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning_area;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningAdapter;

/**
 * Adapter for learning area rows; binding and click handling come from BaseLearningAdapter.
 */
public class LearningAreaListAdapter extends BaseLearningAdapter {

    @NonNull
    @Override
    public BaseViewHolder<Curriculum> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so all rows share one layout; attachment is left to RecyclerView.
        return new LearningAreaListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achivment, parent, false));
    }
}
