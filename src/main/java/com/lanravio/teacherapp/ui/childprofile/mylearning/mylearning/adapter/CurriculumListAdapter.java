/*
 * Supplies the view holders for a BaseListAdapter of Curriculum items; each row inflates
 * item_achivment and wraps it in a CurriculumListViewHolder.
 */
package com.lanravio.teacherapp.ui.childprofile.mylearning.mylearning.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

/**
 * Curriculum levels of the child's learning history, one item_achivment row each.
 */
public class CurriculumListAdapter extends BaseListAdapter<Curriculum> {

    @Override
    public BaseViewHolder<Curriculum> onCreateViewHolder(ViewGroup parent, int type) {
        // Inflated against the parent with attachToRoot false, so the row keeps its layout params
        // and the list adds it itself.
        return new CurriculumListViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achivment, parent, false));
    }
}
