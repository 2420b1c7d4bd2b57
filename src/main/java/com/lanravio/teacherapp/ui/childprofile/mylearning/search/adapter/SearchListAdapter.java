/*
 * Supplies the view holders for a BaseListAdapter of SearchItem results; each row inflates
 * item_search_curr and wraps it in a SearchListViewHolder.
 */
package com.lanravio.teacherapp.ui.childprofile.mylearning.search.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanravio.common.pojo.curriculum.SearchItem;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

/**
 * Results of the curriculum search: the matching level with its path.
 */
public class SearchListAdapter extends BaseListAdapter<SearchItem> {

    @Override
    public BaseViewHolder<SearchItem> onCreateViewHolder(ViewGroup parent, int type) {
        // Inflated against the parent with attachToRoot false, so the row keeps its layout params
        // and the list adds it itself.
        return new SearchListViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_curr, parent, false));
    }
}
