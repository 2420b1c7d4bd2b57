/*
 * Runs a curriculum title search screen. The curriculum tree passed in the arguments feeds a
 * SearchPresenter, each edit of the query field is forwarded to it, and the matches it returns are
 * drawn in a RecyclerView. Tapping a result lets the presenter push the chosen path and list back
 * through this fragment to the ChildProfileActivity, then leave the screen. The host must be a
 * ChildProfileActivity, and the fragment must be built via getInstance, because the presenter
 * reads the arguments as soon as it is constructed.
 */
package com.lanravio.teacherapp.ui.childprofile.mylearning.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.Curriculums;
import com.lanravio.common.pojo.curriculum.SearchItem;
import com.lanravio.common.ui.base.ClickListener;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.common.utils.TextWatcherAdapter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.childprofile.ChildProfileActivity;
import com.lanravio.teacherapp.ui.childprofile.mylearning.search.adapter.SearchListAdapter;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseFragment;

import java.util.List;

public class SearchFragment extends BaseFragment implements SearchView {

    private EditText search;
    private TextView back;
    private ImageView clear;
    private RecyclerView recyclerView;
    private SearchListAdapter adapter;
    private SearchPresenter presenter;
    private ChildProfileActivity activity;

    /**
     * Packs the tree under the same key that provideCurriculums reads back, so a fragment created
     * any other way has no arguments for the presenter.
     */
    public static SearchFragment getInstance(Curriculums curriculums) {
        SearchFragment s = new SearchFragment();
        Bundle b = new Bundle();
        b.putSerializable("curriculums", curriculums);
        s.setArguments(b);
        return s;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (ChildProfileActivity) getActivity();
        // Created before any listener can fire, because the text watcher and item click both call
        // into it; its constructor pulls the curriculum tree from the arguments at once.
        presenter = new SearchPresenter(this, getActivity());
        recyclerView = view.findViewById(R.id.searchListResult);
        search = view.findViewById(R.id.searchCurrFragment);
        search.addTextChangedListener(textWatcher);
        back = view.findViewById(R.id.backFromSearch);
        back.setOnClickListener(onBackPressed);
        clear = view.findViewById(R.id.clearSearchText);
        adapter = new SearchListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        clear.setOnClickListener(onClearPressed);
        // Focus plus the implicit show request opens the soft keyboard on the query field as the
        // screen appears.
        search.requestFocus();
        showKeyBoard(search);
        // Clicks carry only a position, and the presenter maps it back to its own result list.
        adapter.setOnItemClickListener(new ClickListener() {
            @Override
            public void onClickListener(ItemClick itemClick) {
                presenter.onItemClick(itemClick);
            }
        });

    }

    /**
     * Back hides the keyboard first, while the view still has a window token, then leaves the
     * screen.
     */
    private View.OnClickListener onBackPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyBoard(v);
            hideSearchFragment();
        }
    };
    /**
     * Clearing the text fires the watcher with an empty query, which takes the else branch and
     * empties the result list.
     */
    private View.OnClickListener onClearPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            search.setText("");
        }
    };
    /**
     * Example: typing "ma" keeps the list empty, while "mat" runs a full tree search; every
     * further change of three or more characters reruns the search from scratch.
     */
    private TextWatcher textWatcher = new TextWatcherAdapter() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // search starts from three characters
            if (s.length() >= 3) {
                presenter.searchCurriculums(s);
            }
            else adapter.cleanItems();
        }
    };

    /**
     * Makes the action bar visible again, then hands off to the activity's back handling.
     */
    @Override
    public void hideSearchFragment() {
        activity.getSupportActionBar().show();
        activity.onBackPressed();
    }

    @Override
    public void showKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /**
     * Forwards one step of the chosen path; the presenter calls this once per curriculum, from the
     * top of the tree down.
     */
    @Override
    public void setPathSection(Curriculum curriculum) {
        activity.setPathSection(curriculum);
    }

    @Override
    public void updateList(List<Curriculum> curriculums) {
        activity.updateList(curriculums);
    }

    @Override
    public void showItems(List<SearchItem> searchedCurriculum) {
        adapter.setItems(searchedCurriculum);
    }

    @Override
    public List<Curriculum> provideCurriculums() {
        return ((Curriculums)getArguments().
                getSerializable("curriculums")).getCurriculums();
    }

    @Override
    protected int provideFragment() {
        return R.layout.fragment_search_curr;
    }
}
