/*
 * Base for the fragments that list one curriculum level. It takes its LearningActivity host in
 * onViewCreated, then shows the search row and sets the title in onStart. clickedItem toggles an
 * item's checked and changed flags, builds a Post from the activity's current breadcrumb text and
 * ids, and queues it as unsaved. It then restyles the row through isClicked and updates the add
 * button. itemClick wires the adapter's assessment button to extend the breadcrumb and open
 * AssessmentFragment.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.base;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.Post;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.assessment.AssessmentFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.LearningActivity;

import java.util.List;

public abstract class BaseLearningFragment extends BaseFragment {

    public final static String CURRICULUMS_EXTRA = "curriculums";
    protected LearningActivity activity;
    protected List<Curriculum> curriculumList;
    protected BaseLearningAdapter adapter;
    protected int position;
    protected Bundle bundle = new Bundle();
    /**
     * Replaces the "#" of an item colour to give an ARGB string with alpha 0x8c, so "#FF0000"
     * becomes "#8cFF0000"; item colours must be "#RRGGBB".
     */
    protected String backgroundAlpha = "#8c";
    protected Post post;

    @Override
    public void onStart() {
        super.onStart();
        // Uses activity, which onViewCreated assigns before onStart runs.
        activity.getSearchField().setVisibility(View.VISIBLE);
        activity.setActionBarTitle(R.string.Select_Learning_Items);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws if the host is not a LearningActivity.
        activity = (LearningActivity) getActivity();
    }

    public BaseLearningAdapter getAdapter() {
        return adapter;
    }

    protected void itemClick(){
        adapter.setLearningIndicatorClickListener(new LearningIndicatorButtonClick() {
            @Override
            public void showLearningIndicator(Curriculum curriculum) {
                // The separator is added before the title, the same order setPath expects for its
                // span offsets.
                activity.setPathImage();
                activity.setPath(curriculum, curriculum.getAssessment());
                showFragmentWithPopAction(AssessmentFragment.getInstance(curriculum.getAssessment(), curriculum));
            }
        });

    }

    public void setCurriculumList(List<Curriculum> curriculumList) {
        this.curriculumList = curriculumList;
    }

    protected void isClicked(ItemClick itemClick, Curriculum curriculum, int level){
        // The border always uses the item colour. A checked item gets a translucent fill of that
        // colour and white text. An unchecked one has its grade cleared and no fill, with black
        // text from level 2 on and item-coloured text above that.
        GradientDrawable background=new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(30);
        background.setStroke(3, Color.parseColor(((Curriculum) itemClick.getItem()).getColor()));
        if (curriculum.isChecked()) {
            background.setColor(Color.parseColor(((Curriculum) itemClick.getItem()).getColor().replace("#", backgroundAlpha)));
            itemClick.getView().setBackgroundDrawable(background);
            ((TextView) itemClick.getView().findViewById(R.id.messageTextView)).setTextColor(Color.WHITE);
        } else {
            curriculum.setGrade(null);
            itemClick.getView().setBackgroundDrawable(background);
            TextView textView = (TextView)  itemClick.getView().findViewById(R.id.messageTextView);
            if (level>=2) textView.setTextColor(Color.BLACK);
            else textView.setTextColor(Color.parseColor(((Curriculum) itemClick.getItem()).getColor()));
        }
        adapter.notifyDataSetChanged();
    }

    protected void addButtonVisibility() {
        // Stops at the first changed item with the button shown; each unchanged item before it
        // hides the button, and an empty list leaves it as it was.
        for (Curriculum curriculum: activity.getUnfoldedList()){
            if (curriculum.isChanged()) {
                activity.addButtonVisible();
                return;
            } else {
                activity.addButtonGone();
            }
        }
    }

    private void addUnsavedPost(Post post){
        activity.addUnsavedPost(post);
    }

    protected void clickedItem(ItemClick itemClick, Curriculum curriculum, int level){
        // The changed flag is toggled, not set, so a second tap on an item that started unchanged
        // marks it unchanged again.
        curriculum.setChecked(!curriculum.isChecked());
        curriculum.setChanged(!curriculum.isChanged());
        curriculum.setTimeChecked(System.currentTimeMillis());
        // Captures the breadcrumb text and ids at the moment of the click.
        post = new Post(activity.getPathString(), activity.getIdList());
        post.setTime(System.currentTimeMillis());
        addUnsavedPost(post);
        // Runs after the toggle, so the row is restyled for the new checked state.
        isClicked(itemClick, curriculum, level);
        addButtonVisibility();
    }
}
