/*
 * Gives BaseLearningAdapter its rows: each row inflates item_achivment and is bound by
 * ObjectiveListViewHolder, while item storage and click dispatch are inherited from the base
 * class.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.objective;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningAdapter;

public class ObjectiveListAdapter extends BaseLearningAdapter {

    @Override
    public BaseViewHolder<Curriculum> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ObjectiveListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_achivment, parent, false));
    }
}
