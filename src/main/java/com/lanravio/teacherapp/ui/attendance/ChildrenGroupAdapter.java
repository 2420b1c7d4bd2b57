/*
 * Feeds a RecyclerView with one ChildAttendanceButton per child. setChildren swaps in a new list
 * and redraws every row, onCreateViewHolder builds a blank button from the stored context, and
 * onBindViewHolder hands the child at that position to the button.
 */
package com.lanravio.teacherapp.ui.attendance;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.Child;
import com.lanravio.common.ui.personselection.ChildAttendanceButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The children of one place as attendance buttons, in the order PlaceFragment gives them (group
 * after group, matching its sections). Each button is tagged with its Child.
 */
public class ChildrenGroupAdapter extends RecyclerView.Adapter<ChildrenGroupAdapter.ItemViewHolder> {

    private final Context mContext;
    /**
     * Starts empty, so getItemCount is 0 until setChildren is called. The list passed in is kept
     * as it is and must not be null, and changes made to it later reach the RecyclerView only
     * through another setChildren call.
     */
    private List<Child> children = new ArrayList<>();

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(ChildAttendanceButton itemView) {
            super(itemView);
        }
    }

    public ChildrenGroupAdapter(Context context) {
        this.mContext = context;
    }

    public void setChildren(List<Child> children) {
        this.children = children;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row is the same kind of button; the child is filled in
        // later by onBindViewHolder.
        return new ItemViewHolder(new ChildAttendanceButton(mContext));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ((ChildAttendanceButton) holder.itemView).setChild(children.get(position));
    }

    @Override
    public int getItemCount() {
        return children.size();
    }
}
