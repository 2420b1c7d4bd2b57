/*
 * Supplies curriculum search rows: every view type gets a SearchListViewHolder over an inflated
 * item_search_curr layout. Item handling is inherited from BaseListAdapter.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.search;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.SearchItem;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

/**
 * Adapter for curriculum search results, one SearchListViewHolder each.
 */
public class SearchListAdapter extends BaseListAdapter<SearchItem> {

    @NonNull
    @Override
    public BaseViewHolder<SearchItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached to parent here, since RecyclerView adds the row itself.
        return new SearchListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_curr, parent, false));
    }
}
