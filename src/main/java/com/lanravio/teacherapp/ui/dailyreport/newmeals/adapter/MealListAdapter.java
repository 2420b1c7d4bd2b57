/*
 * Shows a list of MealRes entries, inflating each row from item_meals into a MealListViewHolder.
 * When a row is attached to the window, it is reset to the plain look if its item is not current,
 * and it gets a click handler that packs the item, its position and the row view into an ItemClick
 * for the click listener. clickedItem marks an item current and highlights its row, and
 * setItemByPos replaces one entry and redraws only that row.
 */
package com.lanravio.teacherapp.ui.dailyreport.newmeals.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravio.common.pojo.MealRes;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.teacherapp.R;

public class MealListAdapter extends BaseListAdapter<MealRes> {

    @Override
    public BaseViewHolder<MealRes> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_meals, parent, false);
        return new MealListViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(final BaseViewHolder<MealRes> holder) {
        // Only non-current rows are reset here; a current row keeps the highlight that bind gave
        // it.
        if (!itemList.get(holder.getAdapterPosition()).isCurrentItem()) {
            ((MealListViewHolder) holder).unClickItem();
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not when the row is attached, so a row
            // that has moved since then still maps to the right item.
            int adapterPosition = holder.getAdapterPosition();
            clickedView = holder.itemView;
            itemClick = new ItemClick<>(itemList.get(adapterPosition), adapterPosition, clickedView);
            // The holder travels with the click so clickedItem can later restyle that exact row.
            itemClick.setHolder(holder);
            clickListener.onClickListener(itemClick);
        });
    }

    public void clickedItem(ItemClick<MealRes> item) {
        item.getItem().setCurrentItem(true);
        ((MealListViewHolder) item.getHolder()).clickItem();
    }

    public void setItemByPos(MealRes item, int position) {
        getItems().set(position, item);
        notifyItemChanged(position);
    }
}
