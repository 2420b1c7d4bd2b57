/*
 * Supplies RecyclerView rows for the curriculums nested inside a post row, inflating
 * item_progress_text for each one and binding it with PostTextListViewHolder; PostListViewHolder
 * creates one of these adapters per post row.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning.post;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

public class PostTextListAdapter extends BaseListAdapter<Curriculum> {

    @Override
    public BaseViewHolder<Curriculum> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_progress_text, parent, false);
        PostTextListViewHolder holder = new PostTextListViewHolder(view);
        return holder;
    }
}
