/*
 * Adapter for the nested objective list inside a post row; it builds one PostTextListViewHolder
 * per ObjectivesLearning from the item_learning_jurnal_post_text layout.
 */
package com.lanravio.common.ui.journal.post;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanravio.common.R;
import com.lanravio.common.pojo.curriculum.net.dailypost.ObjectivesLearning;
import com.lanravio.common.ui.journal.base.BaseListAdapter;
import com.lanravio.common.ui.journal.base.BaseViewHolder;

public class PostTexListAdapter extends BaseListAdapter<ObjectivesLearning> {


    @Override
    public BaseViewHolder<ObjectivesLearning> onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can attach the inflated row itself.
        return new PostTextListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_learning_jurnal_post_text, parent, false));
    }

}
