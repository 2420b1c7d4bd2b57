/*
 * Shows the grades of a curriculum's assessment as a list and lets the user pick one. A single
 * static instance is reused. getInstance(assessment, curriculum) writes the curriculum into that
 * instance's own bundle and sets it as the arguments. onViewCreated reads the curriculum back,
 * fills the adapter with its grades and wires the click handler. Tapping a grade stores it on that
 * curriculum, calls the hosting BaseLearningActivity's oneStepBackPatch, and then pops the back
 * stack to return to the previous screen.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.assessment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.curriculum.Assessment;
import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.Grade;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.ClickListener;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.Const;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningActivity;

public class AssessmentFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private Curriculum curriculum;
    protected BaseListAdapter adapter;
    /**
     * The bundle lives as long as the shared instance, so later getInstance calls overwrite the
     * same key instead of building new arguments.
     */
    protected Bundle bundle = new Bundle();
    private BaseLearningActivity activity;

    /**
     * This static field keeps one fragment for the whole process. Every getInstance call returns
     * the same object once it has been created.
     */
    private static AssessmentFragment instance;

    public static AssessmentFragment getInstance() {
        if (instance == null) {
            instance = new AssessmentFragment();
        }
        return instance;
    }

    public static AssessmentFragment getInstance(Assessment assessment,Curriculum curriculum) {
        if (instance == null) {
            instance = new AssessmentFragment();
        }
        // Arguments are only replaced while the shared fragment is not on screen
        if (!instance.isVisible()) {
            instance.bundle.putSerializable(Const.CURRICULUMS, curriculum);
            instance.setArguments(instance.bundle);
        }
        return instance;
    }

    @Override
    protected int provideFragment() {
        return R.layout.fragment_assessment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must already hold a Curriculum under Const.CURRICULUMS. The no-arg getInstance
        // does not set them, so the two-argument form must run first.
        curriculum = (Curriculum) this.getArguments().get(Const.CURRICULUMS);

        recyclerView = (RecyclerView) view.findViewById(R.id.assessmentList);

        adapter = new AssessmentListAdapter();

        // Adapter rows are the grades of this curriculum's assessment, in list order.
        adapter.setItems(curriculum.getAssessment().getGrades());

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        itemClick();
        // The listener reads activity only when an item is tapped, so caching it after itemClick()
        // is enough.
        activity = (BaseLearningActivity) getActivity();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These views and the activity are released here because the static instance outlives each
        // view it creates.
        recyclerView = null;
        adapter = null;
        activity = null;
    }

    private void itemClick() {
        adapter.setOnItemClickListener(new ClickListener() {
            @Override
            public void onClickListener(ItemClick item) {
                Grade grade = (Grade) item.getItem();

                // The selection is recorded on the curriculum taken from the arguments; the list
                // is refreshed afterwards.
                curriculum.setGrade(grade);

                adapter.notifyDataSetChanged();

                // The activity is notified before the pop, while this fragment is still attached.
                activity.oneStepBackPatch();

                // popBackStackImmediate runs the pop synchronously and returns to whatever was on
                // the back stack, such as a screen opened with showFragmentWithPopAction.
                getFragmentManager().popBackStackImmediate();

            }
        });
    }
}
