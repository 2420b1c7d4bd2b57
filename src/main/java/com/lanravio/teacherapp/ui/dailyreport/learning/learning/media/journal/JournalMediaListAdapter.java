/*
 * Supplies RecyclerView rows for curriculum MediaItem objects. It inflates the same
 * item_media_curr layout as MediaListAdapter but binds each row with JournalMediaListViewHolder,
 * which can show a video thumbnail and removes media through the edit fragment.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning.media.journal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.MediaItem;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

public class JournalMediaListAdapter extends BaseListAdapter<MediaItem> {

    @Override
    public BaseViewHolder<MediaItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_media_curr, parent, false);
        JournalMediaListViewHolder holder = new JournalMediaListViewHolder(view);
        return holder;
    }
}
