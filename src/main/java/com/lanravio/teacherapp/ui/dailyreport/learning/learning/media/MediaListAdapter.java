/*
 * Supplies RecyclerView rows for a list of LearningMediaItem objects, each built from the
 * item_media_curr layout and bound by MediaListViewHolder. When a row is attached to the window it
 * gets a whole-row click handler, which stores the row's photo view in clickedView and hands
 * itemClick to clickListener, both inherited from BaseListAdapter.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.LearningMediaItem;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

public class MediaListAdapter extends BaseListAdapter<LearningMediaItem> {

    @Override
    public BaseViewHolder<LearningMediaItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the row gets the right layout parameters.
        View view = inflater.inflate(R.layout.item_media_curr, parent, false);
        MediaListViewHolder holder = new MediaListViewHolder(view);
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull final BaseViewHolder<LearningMediaItem> holder) {
        super.onViewAttachedToWindow(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.getAdapterPosition();
                clickedView = holder.itemView.findViewById(R.id.photoCurr);
                clickListener.onClickListener(itemClick);
            }
        });
    }
}
