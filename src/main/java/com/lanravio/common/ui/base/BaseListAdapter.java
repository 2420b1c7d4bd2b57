/*
 * Backs a RecyclerView with an in-memory list of entities. Subclasses supply the view holders, and
 * this base binds each holder to the entity at its position. After each change to itemList, the
 * mutators send the matching notify call. A row tap is wrapped in an ItemClick holding the entity,
 * its current adapter position and the row view, then passed to the registered ClickListener.
 */
package com.lanravio.common.ui.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<Entity> extends RecyclerView.Adapter<BaseViewHolder<Entity>> {
    protected ClickListener clickListener;
    protected LongClickListener longClickListener;
    protected List<Entity> itemList = new ArrayList<>();
    protected View clickedView;
    protected ItemClick<Entity> itemClick;


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so the viewType a subclass receives in
        // onCreateViewHolder equals the row position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<Entity> holder, int position) {
        holder.bind(itemList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder<Entity> holder) {
        super.onViewAttachedToWindow(holder);

        // The listener is set again on every attach and replaces any earlier one on the same view.
        // Because it looks up the holder's position at tap time, it does not use the position the
        // row was bound at.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAdapterPosition();
                // A row being removed, or not laid out yet, has no position.
                if (pos == RecyclerView.NO_POSITION) return;
                final Entity item = itemList.get(pos);
                clickedView = holder.itemView;
                // clickedView and itemClick keep the last tap, so subclasses can read it.
                itemClick = new ItemClick<>(item, pos, clickedView);
                if (clickListener != null)
                    clickListener.onClickListener(itemClick);
            }
        });
    }

    public void setOnItemClickListener(ClickListener l) {
        this.clickListener = l;
    }

    public void setOnLongClickListener(LongClickListener l) {
        this.longClickListener = l;
    }

    public List<Entity> getItems() {
        return itemList;
    }

    public void setItems(List<Entity> items) {
        // cleanItems already notifies for the emptied list, and the second notify after addAll is
        // the one that shows the new items.
        this.cleanItems();
        this.itemList.addAll(items);
        this.notifyDataSetChanged();
    }

    public void addItem(Entity item) {

        // The size is read before the add, so with 3 items the new row is announced at index 3.
        int curSize = getItemCount();
        itemList.add(item);
        this.notifyItemInserted(curSize);
    }

    public void addItems(List<Entity> items) {
        itemList.addAll(items);
        this.notifyDataSetChanged();
    }

    public void cleanItems() {
        itemList.clear();

        this.notifyDataSetChanged();
    }

    public void removeItem(Entity itemToRemove) {
        itemList.remove(itemToRemove);
        this.notifyDataSetChanged();
    }
    
    /**
     * A position outside 0 to size minus 1 throws from List.remove before anything is notified.
     */
    public void removeItem(int position) {
        itemList.remove(position);
        this.notifyItemRemoved(position);
    }

    public Entity getItemByPos(int pos) {
        return itemList.get(pos);
    }


}
