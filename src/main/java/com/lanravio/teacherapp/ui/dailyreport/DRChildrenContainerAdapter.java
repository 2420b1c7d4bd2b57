/*
 * Holds its own copy of the children. setChildren replaces that copy and notifies the list, and
 * getItemCount and onBindViewHolder read from it. Subclasses only decide, in onCreateViewHolder,
 * which view a row gets.
 */
package com.lanravio.teacherapp.ui.dailyreport;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.Child;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over the children shown in the daily report; each row is a DRChildButton bound to
 * its Child. T is the container the subclass groups by.
 */
public abstract class DRChildrenContainerAdapter<T> extends RecyclerView.Adapter<DRChildrenContainerAdapter.ItemViewHolder> {

    protected final Context mContext;
    /**
     * Filled only through setChildren, so later changes to the caller's list do not reach the
     * grid.
     */
    private final List<Child> children = new ArrayList<>();

    public DRChildrenContainerAdapter(Context context) {
        mContext = context;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    @NonNull
    @Override
    public abstract ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

    /**
     * Subclasses must create holders whose itemView is a DRChildButton, or the cast below throws a
     * ClassCastException.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ((DRChildButton) holder.itemView).setChild(children.get(position));
    }

    @Override
    public int getItemCount() {
        return children.size();
    }

    public void setChildren(List<Child> children) {
        // Cleared first, so passing an empty list empties the grid rather than keeping the old
        // rows.
        this.children.clear();
        this.children.addAll(children);
        notifyDataSetChanged();
    }
}
