/*
 * Keeps its own list of items for a RecyclerView, binds each row by passing its item and index to
 * the holder, and reports row clicks to one ClickListener as an ItemClick carrying the item, index
 * and row view. The add, remove and set methods notify the RecyclerView of each change; getItems
 * hands out that same list instance, so edits made through it are not announced.
 */
package com.lanravio.common.ui.journal.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<Entity> extends RecyclerView.Adapter<BaseViewHolder<Entity>> {

    protected List<Entity> itemList = new ArrayList<>();
    protected ClickListener clickListener;
    protected ItemClick<Entity> itemClick;
    protected View clickedView;

    @Override
    public void onBindViewHolder(BaseViewHolder<Entity> holder, int position) {
        holder.bind(itemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder<Entity> holder) {
        super.onViewAttachedToWindow(holder);
        // The handler is set when the row attaches and reads the position at click time, so a row
        // that shifted after attaching still reports its current index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A row being removed, or not laid out yet, has no position.
                if (position == RecyclerView.NO_POSITION) return;
                clickedView = holder.itemView;
                itemClick = new ItemClick<>(itemList.get(position), position, clickedView);
                clickListener.onClickListener(itemClick);
            }
        });
    }

    public void setOnItemClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public List<Entity> getItems() {
        return itemList;
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the argument list
     * are not seen; cleanItems notifies once and this notifies again.
     */
    public void setItems(List<Entity> itemList) {
        cleanItems();
        this.itemList.addAll(itemList);
        notifyDataSetChanged();
    }

    public void addItem(Entity item) {
        // The new item goes at the old size, so a list of 3 gets it at index 3.
        int positionStart = getItemCount();
        this.itemList.add(item);
        notifyItemInserted(positionStart);
    }

    public void addItems(List<Entity> item) {
        itemList.addAll(item);
        notifyDataSetChanged();
    }

    public void cleanItems() {
        this.itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first equal element; an absent item changes nothing but still triggers a
     * full refresh.
     */
    public void removeItem(Entity item) {
        itemList.remove(item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        itemList.remove(position);
        notifyDataSetChanged();
    }

    public Entity getItemByPos(int pos) {
        return itemList.get(pos);
    }

    /**
     * Each position is its own view type, so holders are reused only for the same index and
     * onCreateViewHolder receives the position as its viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
