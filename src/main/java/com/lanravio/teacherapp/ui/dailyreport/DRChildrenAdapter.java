/*
 * Adapts DRChildrenContainerAdapter to Place items: each row is a new DRChildButton built from the
 * inherited context and wrapped in an ItemViewHolder, whatever the viewType.
 */
package com.lanravio.teacherapp.ui.dailyreport;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.Place;

public class DRChildrenAdapter extends DRChildrenContainerAdapter<Place> {

    public DRChildrenAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DRChildButton childView = new DRChildButton(mContext);
        ItemViewHolder vh = new ItemViewHolder(childView);
        return vh;
    }
}
