/*
 * Creates the view holders for curriculum rows by inflating item_achivment and wrapping each row
 * in a CurriculumListViewHolder. Item storage and binding are inherited from BaseLearningAdapter.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.curriculum;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningAdapter;

public class CurriculumListAdapter extends BaseLearningAdapter {

    @Override
    public BaseViewHolder<Curriculum> onCreateViewHolder(ViewGroup parent, int type) {
        // The parent is passed so the row's layout params resolve, with attachToRoot false because
        // RecyclerView attaches rows itself.
        return new CurriculumListViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achivment, parent, false));
    }
}
