/*
 * Shows a list of Curriculum items in a RecyclerView and forwards taps to the shared click
 * handling in BaseLearningFragment. One static instance is reused. getInstance(List) stores the
 * list under the "curriculums" key of the inherited bundle and sets that bundle as arguments, and
 * onViewCreated reads the list back from there, so the list has to be supplied before the view is
 * created. onDestroyView drops the adapter and activity references, and the next onViewCreated
 * builds a fresh adapter.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.objective;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.ui.base.ClickListener;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningFragment;

import java.io.Serializable;
import java.util.List;

public class ObjectiveFragment extends BaseLearningFragment {
    private RecyclerView recyclerView;
    /**
     * Held statically, so every getInstance call returns the same fragment object once one exists.
     */
    private static ObjectiveFragment instance;

    public static ObjectiveFragment getInstance() {
        if (instance == null) {
            instance = new ObjectiveFragment();
        }
        return instance;
    }

    public static ObjectiveFragment getInstance(List<Curriculum> curriculums) {
        if (instance == null) {
            instance = new ObjectiveFragment();
        }
        // Arguments are replaced only while the fragment is not visible; a visible instance keeps
        // the list it is already showing.
        if (!instance.isVisible()) {
            instance.bundle.putSerializable("curriculums", (Serializable) curriculums);
            instance.setArguments(instance.bundle);
        }

        return instance;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs arguments set by getInstance(List); getArguments() returns null if none were ever
        // set.
        curriculumList = (List<Curriculum>) getArguments().get("curriculums");
        recyclerView = view.findViewById(R.id.achievementList);

        adapter = new ObjectiveListAdapter();
        adapter.setItems(curriculumList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Has to run after the adapter is assigned, because the click listener is attached to that
        // adapter.
        itemClick();
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            // The static instance outlives its view, so the adapter and RecyclerView are released
            // here.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        activity = null;
        super.onDestroyView();
    }

    @Override
    protected void itemClick() {
        super.itemClick();
        adapter.setOnItemClickListener(new ClickListener() {
            @Override
            public void onClickListener(ItemClick clickedItem) {
                Curriculum curriculum = (Curriculum) clickedItem.getItem();
                ObjectiveFragment.this.clickedItem(clickedItem, curriculum, 4);
            }
        });
    }

    @Override
    protected int provideFragment() {
        return R.layout.fragment_objective;
    }
}
