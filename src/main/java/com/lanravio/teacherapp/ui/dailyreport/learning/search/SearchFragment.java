/*
 * Searches the activity's curriculum tree by title and opens the level that holds a chosen match.
 * Typing three or more characters walks the whole tree depth-first, builds each node's title path
 * in buildPath, and collects every node whose title contains the text, ignoring case, as a
 * SearchItem. Tapping a result resolves its path back to Curriculum nodes in curriculumPath and
 * pushes them onto the activity's path display. It then either toggles a leaf's checked state or
 * adds a branch to the path, and shows the fragment for the path's depth. tmpList, curriculumPath
 * and loops are fields shared across the recursive calls.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.search;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.Post;
import com.lanravio.common.pojo.curriculum.SearchItem;
import com.lanravio.common.utils.TextWatcherAdapter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.curriculum.CurriculumFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.goal.GoalFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.LearningActivity;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.LearningFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning_area.LearningAreaFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.objective.ObjectiveFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.subgoal.SubGoalFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SearchFragment extends BaseFragment {
    private List<Curriculum> curriculumList;
    private SearchListAdapter adapter;
    private LearningActivity activity;
    private List<SearchItem> searchedCurriculum;
    /**
     * Node whose children are shown after a tap; set by showCurriculum and replaced by checkItem
     * when the tapped item has children.
     */
    private Curriculum show;
    /**
     * Nodes on the branch currently being followed in showCurriculum, moved into curriculumPath on
     * a full match.
     */
    private final List<Curriculum> tmpList = new ArrayList<>();
    /**
     * Nodes from the top level down to the chosen result, in order, which setPathActivity sends to
     * the activity.
     */
    private final List<Curriculum> curriculumPath = new ArrayList<>();
    /**
     * Path of the node being visited in searchTitle, with each title followed by the '////'
     * separator and the curriculums string resource as the first entry.
     */
    private StringBuilder buildPath;
    private EditText search;
    /**
     * Index into the SearchItem path for showCurriculum's current depth; it starts at 1 because
     * index 0 is the root label.
     */
    private int loops = 1;
    /**
     * Last query, stored in each SearchItem so the row can highlight it.
     */
    private String searchText = "";


    public static SearchFragment getInstance() {
        return new SearchFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (LearningActivity) getActivity();
        if (activity != null) {
            buildPath = new StringBuilder(activity.getResources().getString(R.string.curriculums) + "////");
        }
        RecyclerView resultView = view.findViewById(R.id.searchListResult);
        search = view.findViewById(R.id.searchCurrFragment);
        TextView back = view.findViewById(R.id.backFromSearch);
        ImageView clear = view.findViewById(R.id.clearSearchText);
        adapter = new SearchListAdapter();
        searchedCurriculum = new ArrayList<>();
        resultView.setAdapter(adapter);
        resultView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter.setItems(searchedCurriculum);

        search.addTextChangedListener(textWatcher);
        back.setOnClickListener(onBackPressed);
        clear.setOnClickListener(onClearPressed);

        curriculumList = activity.getCurriculums().getCurriculums();

        search.requestFocus();
        activity.showKeyBoard(search);

        // Order matters: showCurriculum fills curriculumPath and show before checkItem runs, and
        // checkItem may overwrite show with a branch and lengthen the path that the size check
        // below reads.
        adapter.setOnItemClickListener(clicked -> {
            SearchItem searchItem = searchedCurriculum.get(clicked.getPosition());
            showCurriculum(curriculumList, searchItem);
            setPathActivity();
            checkItem(searchItem);
            preparationForShow();
            activity.hideKeyBoard(view);
            // The path size counts the root label and the ancestors, plus the item itself when it
            // has children. Example: leaf B under top-level A has path [root, A], size 2, so
            // LearningAreaFragment shows A's children, which is the list that holds B.
            if (searchItem.getPath().size() == 1) {
                showFragment(CurriculumFragment.getInstance(curriculumList));
            } else if (searchItem.getPath().size() == 2) {
                showFragment(LearningAreaFragment.getInstance(show.getNextList()));
            } else if (searchItem.getPath().size() == 3) {
                showFragment(GoalFragment.getInstance(show.getNextList()));
            } else if (searchItem.getPath().size() == 4) {
                showFragment(SubGoalFragment.getInstance(show.getNextList()));
            } else if (searchItem.getPath().size() == 5) {
                showFragment(ObjectiveFragment.getInstance(show.getNextList()));
            }

            setPathActivity();
            activity.hideKeyBoard(view);
        });
    }

    private void checkItem(SearchItem searchItem) {
        if (searchItem.getCurriculum().getNextList().isEmpty()) {
            // Only leaves are toggled; changed and checked both flip, so a second tap on the same
            // leaf undoes the first.
            searchItem.getCurriculum().setTimeChecked(System.currentTimeMillis());
            searchItem.getCurriculum().setChanged(!searchItem.getCurriculum().isChanged());
            searchItem.getCurriculum().setChecked(!searchItem.getCurriculum().isChecked());
            // activity.isChanged() is read after the flags flip, so the add button reflects this
            // tap.
            if (activity.isChanged()) {
                activity.addButtonVisible();
            } else {
                activity.addButtonGone();
            }

            // Every toggle is recorded as an unsaved Post stamped with the current time.
            Post postCheckUnchecked = new Post(activity.getPathString(), activity.getIdList());
            postCheckUnchecked.setTime(System.currentTimeMillis());
            activity.addUnsavedPost(postCheckUnchecked);
        } else {
            // For a branch the item itself joins the path, so the size check in the click handler
            // goes one level deeper and shows its children.
            show = searchItem.getCurriculum();
            searchItem.getPath().add(searchItem.getCurriculum().getTitle());
            curriculumPath.add(searchItem.getCurriculum());
        }
    }

    private void setPathActivity() {
        // Adds one path image and one path entry per node, in top-down order.
        for (Curriculum curr : curriculumPath) {
            activity.setPathImage();
            activity.setPath(curr);
        }
    }

    private void preparationForShow() {
        activity.cleanSearch();
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().show();
            activity.showPath();
        }
    }

    // Follows the item's path down the tree, collecting the curriculums passed on the way
    private void showCurriculum(List<Curriculum> curriculums, SearchItem searchItem) {
        // A size-1 path means the match sits at the top level, so there are no ancestors to
        // resolve.
        if (searchItem.getPath().size() == 1) {
            return;
        }
        for (Curriculum curriculum : curriculums) {
            tmpList.add(curriculum);
            // Titles are compared case-insensitively, so two siblings with the same title resolve
            // to the first one whose children hold the rest of the path.
            if (curriculum.getTitle().equalsIgnoreCase(searchItem.getPath().get(loops))) {
                if (searchItem.getPath().size() - 1 > loops) {
                    // Saving the size shows whether the recursive call completed the path, since
                    // only a full match adds to curriculumPath.
                    int pathSize = curriculumPath.size();
                    loops += 1;
                    showCurriculum(curriculum.getNextList(), searchItem);
                    loops -= 1;
                    if (curriculumPath.size() > pathSize) {
                        return;
                    }
                } else {
                    // tmpList now holds one node per level from the top down; for example, path
                    // [root, A, B] gives [A, B].
                    curriculumPath.addAll(tmpList);
                    tmpList.clear();
                    show = curriculum;
                    return;
                }
            }
            // Also reached after a recursive call finds no match, so that branch has its
            // ancestor popped here.
            tmpList.remove(curriculum);
        }
    }

    /**
     * Search starts at three characters and shorter input empties the results; each qualifying
     * change reruns the full tree walk.
     */
    private final TextWatcher textWatcher = new TextWatcherAdapter() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() >= 3) {
                searchCurr(s);
            } else {
                adapter.cleanItems();
            }

        }
    };

    /**
     * Leaves search for LearningFragment and restores the action bar and save button.
     */
    private final View.OnClickListener onBackPressed = view -> {
        activity.cleanSearch();
        showFragment(LearningFragment.getInstance());
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().show();
            activity.saveButtonVisible();
        }
    };

    private final View.OnClickListener onClearPressed = view -> search.setText("");

    private void searchCurr(CharSequence constraint) {
        searchText = constraint.toString();
        // The same list object is refilled and then handed to the adapter again.
        searchedCurriculum.clear();
        searchTitle(curriculumList, constraint);
        adapter.setItems(searchedCurriculum);
    }

    private void searchTitle(List<Curriculum> curriculums, CharSequence constraint) {
        for (Curriculum curriculum : curriculums) {
            // index marks where this node's title starts, so the delete at the end restores
            // buildPath for the next sibling.
            int index = buildPath.length();
            buildPath.append(curriculum.getTitle()).append("////");
            if (curriculum.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                // split drops the trailing empty piece, and removing the last element drops the
                // match's own title, leaving the root label and the ancestors;
                // "root////A////B////" gives [root, A].
                List<String> list = new LinkedList<>(Arrays.asList(buildPath.toString().split("////")));
                list.remove(list.size() - 1);
                searchedCurriculum.add(new SearchItem(curriculum, list, searchText));
            }
            // Children are searched even when the parent matched, so a parent and its children can
            // all appear in the results.
            if (curriculum.getNextList() != null) {
                searchTitle(curriculum.getNextList(), constraint);
            }

            buildPath.delete(index, buildPath.length());
        }

    }

    @Override
    protected int provideFragment() {
        return R.layout.fragment_search_curr;
    }

}
