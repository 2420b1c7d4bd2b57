/*
 * Creates grade rows for a RecyclerView: each row inflates item_assessment and binds through
 * AssessmentListViewHolder, while item storage and click dispatch come from BaseListAdapter.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.assessment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.Grade;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

public class AssessmentListAdapter extends BaseListAdapter<Grade> {
    @NonNull
    @Override
    public BaseViewHolder<Grade> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new AssessmentListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_assessment, parent, false));
    }
}
