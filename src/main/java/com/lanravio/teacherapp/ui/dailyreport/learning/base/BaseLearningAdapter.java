/*
 * Base list adapter for curriculum rows. Each time a row attaches to the window, it shows next_lvl
 * only when the item has children. It also rewires the assessment button to pass that row's
 * Curriculum to the LearningIndicatorButtonClick set through setLearningIndicatorClickListener.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.base;

import android.view.View;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

public abstract class BaseLearningAdapter extends BaseListAdapter<Curriculum> {
    /**
     * Must be set before any assessment button is tapped; BaseLearningFragment.itemClick sets it.
     */
    private LearningIndicatorButtonClick learningIndicatorClickListener;
    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder<Curriculum> holder) {
        super.onViewAttachedToWindow(holder);
        isHaveNextList(holder);
    }

    /**
     * Called every time a row attaches, so the click listener is replaced each time. next_lvl is
     * shown or hidden here to match the item's next list.
     */
    protected void isHaveNextList(BaseViewHolder<Curriculum> holder){
        Curriculum curriculum = getItemByPos(holder.getAdapterPosition());
        // getNextList() must be non-null for every item shown.
        if(!curriculum.getNextList().isEmpty()){
            holder.itemView.findViewById(R.id.next_lvl).setVisibility(View.VISIBLE);
        } else {
            holder.itemView.findViewById(R.id.next_lvl).setVisibility(View.GONE);
        }
        holder.itemView.findViewById(R.id.assessmentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learningIndicatorClickListener.showLearningIndicator(curriculum);
            }
        });
    }

    public void setLearningIndicatorClickListener(LearningIndicatorButtonClick learningIndicatorClickListener) {
        this.learningIndicatorClickListener = learningIndicatorClickListener;
    }
}
