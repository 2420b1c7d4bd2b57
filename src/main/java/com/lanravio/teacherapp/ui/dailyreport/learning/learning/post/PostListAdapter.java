/*
 * Creates row holders for a list of Post values: every view type gets a PostListViewHolder over an
 * inflated item_learning_jurnalpost layout. The rest of the adapter's behaviour is inherited from
 * BaseListAdapter.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning.post;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.Post;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

/**
 * Adapter for the posts picked in the learning composer, one PostListViewHolder each.
 */
public class PostListAdapter extends BaseListAdapter<Post> {

    @NonNull
    @Override
    public BaseViewHolder<Post> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached, since RecyclerView adds
        // the row itself.
        return new PostListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_learning_jurnalpost, parent, false));
    }
}
