/*
 * Binds a list of Generic daily-report entries into a parallax RecyclerView and, for learning
 * rows, connects the picture grid's taps to listeners set from outside. onCreateViewHolderImpl
 * picks the layout and holder from the view type. onBindViewHolderImpl looks up the entry by
 * position, attaches click handlers only to DailyReportViewHolderLearning, then lets the holder
 * fill its views. Both listeners are read when a tap happens, not at bind time, so they must be
 * set before a learning row can be tapped, and can be replaced later without rebinding.
 */
package com.lanravio.common.ui.dailyreport.newdaily;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.R;
import com.lanravio.common.pojo.Generic;
import com.lanravio.common.ui.dailyreport.ParallaxRecyclerAdapter;
import com.lanravio.common.ui.journal.base.BaseViewHolder;
import com.lanravio.common.ui.journal.custom.CustomGridLayout;

import java.util.List;

public class DailyReportAdapter extends ParallaxRecyclerAdapter<Generic> {
    private OnPictureClick onPictureClick;
    private OnMorePictureClick onMorePictureClick;


    /**
     * The same list handed to the parent constructor; the item count is read from it directly, so
     * adding or removing entries here changes getItemCountImpl.
     */
    private List<Generic> items;

    public DailyReportAdapter(List<Generic> data) {
        super(data);
        this.items = data;
    }

    public void setOnPictureClick(OnPictureClick onPictureClick) {
        this.onPictureClick = onPictureClick;
    }

    public void setOnMorePictureClick(OnMorePictureClick onMorePictureClick) {
        this.onMorePictureClick = onMorePictureClick;
    }

    @Override
    public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, final ParallaxRecyclerAdapter<Generic> adapter, int i) {
        // The entry is looked up by the bind position i, while the holder later receives
        // getAdapterPosition() instead.
        final Generic generic = adapter.getData().get(i);
        final BaseViewHolder<Generic> baseViewHolder = (BaseViewHolder<Generic>) viewHolder;
        if (baseViewHolder instanceof DailyReportViewHolderLearning) {
            DailyReportViewHolderLearning holder = (DailyReportViewHolderLearning) baseViewHolder;

            // Each grid tap passes the grid's full attachment list, that cell's attachment, the
            // row's adapter position (read at tap time, so it follows later moves) and a fixed
            // cell index. Handlers are set again on every bind because holders are recycled
            // between rows.
            CustomGridLayout customFrameLayout = holder.itemView.findViewById(R.id.customGrid);
            customFrameLayout.getItem1().setOnClickListener(view -> onPictureClick.onPictureClick(customFrameLayout.getAttachments(), customFrameLayout.getItem1Data(), baseViewHolder.getAdapterPosition(), 0));

            customFrameLayout.getItem2().setOnClickListener(view -> onPictureClick.onPictureClick(customFrameLayout.getAttachments(), customFrameLayout.getItem2Data(), baseViewHolder.getAdapterPosition(), 2));

            customFrameLayout.getItem3().setOnClickListener(view -> onPictureClick.onPictureClick(customFrameLayout.getAttachments(), customFrameLayout.getItem3Data(), baseViewHolder.getAdapterPosition(), 1));

            customFrameLayout.getItem4().setOnClickListener(view -> onPictureClick.onPictureClick(customFrameLayout.getAttachments(), customFrameLayout.getItem4Data(), baseViewHolder.getAdapterPosition(), 3));

            customFrameLayout.getItem5().setOnClickListener(view -> onPictureClick.onPictureClick(customFrameLayout.getAttachments(), customFrameLayout.getItem5Data(), baseViewHolder.getAdapterPosition(), 4));

            // The more-media cell hands over only the grid's attachment list.
            customFrameLayout.getMoreMedia().setOnClickListener(view -> onMorePictureClick.onMorePictureClick(customFrameLayout.getAttachments()));

        }
        baseViewHolder.bind(generic, viewHolder.getAdapterPosition());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<Generic> adapter, int viewTypeHeader) {
        View view;

        // -1 selects the learning layout, whose holder owns the picture grid; any other value
        // falls through to the generic row layout.
        if (viewTypeHeader == -1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_learning_daily, viewGroup, false); // Generic Image Layout + Text Layout for Posts Daily Journal
            return new DailyReportViewHolderLearning(view);
        }

        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_recyclerview, viewGroup, false);
        return new DailyReportViewHolder(view);
    }

    @Override
    public int getItemCountImpl(ParallaxRecyclerAdapter<Generic> adapter) {
        return items.size();
    }
}
