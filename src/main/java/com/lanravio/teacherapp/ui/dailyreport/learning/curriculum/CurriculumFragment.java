/*
 * Shows the top level of a curriculum tree as a list. getInstance(List) stores the list in the
 * fragment's arguments, and onViewCreated reads it back to fill a CurriculumListAdapter. Tapping
 * an item with no children toggles its checked and changed flags, timestamps it, records an
 * unsaved Post for the activity's current path and restyles the row. Tapping an item with children
 * extends the activity's path and opens LearningAreaFragment with those children. One static
 * instance is shared between calls and cleared in onDestroy.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.curriculum;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.Post;
import com.lanravio.common.ui.base.ClickListener;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning_area.LearningAreaFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CurriculumFragment extends BaseLearningFragment {

    private RecyclerView recyclerView;

    /**
     * A single shared fragment instance, reused on every call to getInstance until it is
     * destroyed.
     */
    private static CurriculumFragment instance = null;

    private  static final String POST_EXTRA = "post";

    public static CurriculumFragment getInstance() {
        if (instance == null) {
            instance = new CurriculumFragment();
        }
        return instance;
    }

    /**
     * The arguments are replaced only while the fragment is not visible, so a call made while it
     * is on screen returns it with its current list. The list object must also be Serializable, or
     * the cast throws ClassCastException.
     */
    public static CurriculumFragment getInstance(List<Curriculum> curriculums) {
        if (instance == null) {
            instance = new CurriculumFragment();
        }

        if (!instance.isVisible()) {
            instance.bundle.putSerializable("curriculums", (Serializable) curriculums);
            instance.setArguments(instance.bundle);
        }

        return instance;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         *  Get curriculums list
         * */
        curriculumList = (List<Curriculum>) getArguments().get("curriculums");

        recyclerView = view.findViewById(R.id.curriculumList);
        adapter = new CurriculumListAdapter();
        adapter.setItems(curriculumList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter.notifyDataSetChanged();
        // Must run after the adapter is assigned above, because it sets the click listener on that
        // adapter.
        itemClick();
    }

    @Override
    protected int provideFragment() {
        return R.layout.fragment_curriculum;
    }

    @Override
    protected void itemClick() {
        super.itemClick();

        adapter.setOnItemClickListener(new ClickListener() {
            @Override
            public void onClickListener(ItemClick itemClick) {
                Curriculum item = (Curriculum) itemClick.getItem();
                int position = itemClick.getPosition();
                // if it have not next level
                if (item.getNextList().isEmpty()) {
                    // if checked or unchecked, changed becomes the opposite state
                    item.setChecked(!item.isChecked());
                    // Changed flips in step with checked, so for an item starting false/false one
                    // tap gives true/true and a second tap gives false/false again.
                    item.setChanged(!item.isChanged());
                    item.setTimeChecked(System.currentTimeMillis());
                    // Each toggle of a leaf item records a new Post with the activity's path
                    // string, an empty list and the current time as unsaved work.
                    post = new Post(activity.getPathString(), new ArrayList<>());
                    post.setTime(System.currentTimeMillis());
                    activity.addUnsavedPost(post);
                    isClicked(itemClick, item);
                    addButtonVisibility();
                } else {
                    // For an item with children, the path is set before LearningAreaFragment opens
                    // with the children of the entry at the clicked position.
                    activity.setPathImage();
                    activity.setPath(item);
                    activity.showPath();
                    showFragment(LearningAreaFragment.getInstance(curriculumList.get(position).getNextList()));
                }
            }

        });
    }

    /**
     * Styles the tapped row at once. A fresh drawable gets 30px corners and a 3px "#51c0e1"
     * stroke. A checked item also gets a "#8c51c0e1" fill and white text, while an unchecked item
     * keeps an unfilled outline, black text and loses its grade.
     */
    protected void isClicked(ItemClick itemClick, Curriculum item) {
        GradientDrawable selectedItem;
        selectedItem = new GradientDrawable();
        selectedItem.setShape(GradientDrawable.RECTANGLE);
        selectedItem.setCornerRadius(30);
        selectedItem.setStroke(3, Color.parseColor("#51c0e1"));


        if (item.isChecked()) {
            String color = "#51c0e1".replace("#", backgroundAlpha);
            selectedItem.setColor(Color.parseColor(color));
            itemClick.getView().setBackgroundDrawable(selectedItem);

            TextView textView = itemClick.getView().findViewById(R.id.messageTextView);
            textView.setTextColor(Color.WHITE);
        } else {
            // clear grade data if unchecked
            item.setGrade(null);

            itemClick.getView().setBackgroundDrawable(selectedItem);
            TextView textView = itemClick.getView().findViewById(R.id.messageTextView);
            textView.setTextColor(Color.BLACK);
        }

        // The rebind after this runs the holders' own bind, which replaces the styling above: a
        // checked row gets the holder's highlight, an unchecked row gets no background, and a
        // cleared grade hides its badge.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points at this fragment, so destroying an
        // older instance does not drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }
}
