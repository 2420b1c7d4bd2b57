package com.lanravio.common.ui.dailyreport;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.Generic;

import java.util.List;

/**
 * The project's own cut-down copy of the parallax recycler adapter (kanytu's
 * android-parallax-recyclerview), without the parallax header, which nothing here sets. Subclasses
 * implement the *Impl methods; rows get the click event with their data position.
 * Changed for the daily report: a learning row (a Generic of type "ACTIVITY") gets view type -1,
 * so the adapter can give it the learning layout.
 */
public abstract class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The learning type is negative so it cannot clash with the positive normal type.
     * onCreateViewHolderImpl receives these values as i.
     */
    private static final int VIEW_TYPE_LEARNING = -1;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final String LEARNING_TYPE = "ACTIVITY";

    private List<T> data;
    private OnClickEvent onClickEvent;

    public interface OnClickEvent {
        /**
         * @param position the position of the item in the data list
         */
        void onClick(View v, int position);
    }

    public ParallaxRecyclerAdapter(List<T> data) {
        this.data = data;
    }

    public abstract void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter<T> adapter, int i);

    public abstract RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<T> adapter, int i);

    public abstract int getItemCountImpl(ParallaxRecyclerAdapter<T> adapter);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // i is the adapter position, passed on unchanged.
        onBindViewHolderImpl(viewHolder, this, i);
    }

    /**
     * The click listener is set once per holder and reads the holder's position at click time.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final RecyclerView.ViewHolder holder = onCreateViewHolderImpl(viewGroup, this, viewType);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not fixed at bind, so inserts and moves do not
            // shift the reported position. NO_POSITION occurs while the row is being removed.
            int position = holder.getAdapterPosition();
            if (onClickEvent != null && position != RecyclerView.NO_POSITION) {
                onClickEvent.onClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public int getItemCount() {
        // The count comes from the subclass, not from data.size(). Since getItemViewType indexes
        // data, the count must not exceed the list's size.
        return getItemCountImpl(this);
    }

    @Override
    public int getItemViewType(int position) {
        T item = data.get(position);
        // Every other item gets the normal type, including non-Generic items and a null type.
        if (item instanceof Generic && LEARNING_TYPE.equals(((Generic) item).getType())) {
            return VIEW_TYPE_LEARNING;
        }
        return VIEW_TYPE_NORMAL;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnClickEvent(OnClickEvent onClickEvent) {
        this.onClickEvent = onClickEvent;
    }
}
