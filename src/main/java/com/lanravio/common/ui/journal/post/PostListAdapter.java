/*
 * Adapter that builds one PostListViewHolder per row from the item_learning_jurnalpost layout, so
 * each LearningsDailyPost in the base adapter's list is shown by that holder.
 */
package com.lanravio.common.ui.journal.post;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanravio.common.R;
import com.lanravio.common.pojo.curriculum.net.dailypost.LearningsDailyPost;
import com.lanravio.common.ui.journal.base.BaseListAdapter;
import com.lanravio.common.ui.journal.base.BaseViewHolder;

public class PostListAdapter extends BaseListAdapter<LearningsDailyPost> {


    @Override
    public BaseViewHolder<LearningsDailyPost> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches the view
        // itself; the parent is still passed so the layout's params resolve.
        return new PostListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_learning_jurnalpost, parent, false));
    }

}
