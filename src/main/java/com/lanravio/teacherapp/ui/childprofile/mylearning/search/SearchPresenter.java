/*
 * Searches a curriculum tree by title and, when a result is picked, rebuilds the chain of
 * curriculums leading to it for the view. searchCurriculums walks the whole tree depth-first,
 * recording each match with the titles of its ancestors. onItemClick replays that title path down
 * the tree to recover the ancestors as objects, then sends them and the list to show to the
 * SearchView. The fields show, curriculumPath, tmpList and loops carry state between the recursive
 * walk and the steps after it.
 */
package com.lanravio.teacherapp.ui.childprofile.mylearning.search;

import android.content.Context;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.SearchItem;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.teacherapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SearchPresenter {

    private Context context;
    private SearchView searchView;
    private Curriculum show;
    private StringBuilder buildPath;
    private List<Curriculum> curriculumList;
    private List<SearchItem> searchedCurriculum;
    private int loops = 1;
    private String searchText = "";
    private List<Curriculum> tmpList = new ArrayList<>();
    private List<Curriculum> curriculumPath = new ArrayList<>();

    public SearchPresenter(SearchView view, Context context) {
        searchView = view;
        this.context = context;
        // The root label leads every path, so a top-level match gets the path [label] and the walk
        // down the tree starts at index 1.
        buildPath = new StringBuilder(context.getResources().getString(R.string.curriculums) + "////");
        curriculumList = view.provideCurriculums();
        searchedCurriculum = new ArrayList<>();
    }

    public void onItemClick(ItemClick itemClick) {
        // Positions index the list last passed to showItems, so a click refers to the most recent
        // search.
        SearchItem item = searchedCurriculum.get(itemClick.getPosition());
        showCurriculum(curriculumList, item);
        checkItem(item);
        searchView.hideKeyBoard(itemClick.getView());
        // A top-level leaf keeps the path [label] and shows the root list; otherwise show is
        // either the item itself, when checkItem found children, or its parent found by
        // showCurriculum.
        if (item.getPath().size()==1) searchView.updateList(curriculumList);
        else searchView.updateList(show.getNextList());
        setPathActivity();
        searchView.hideKeyBoard(itemClick.getView());
        searchView.hideSearchFragment();
    }

    public void searchCurriculums(CharSequence newText) {
        searchText = newText.toString();
        searchedCurriculum.clear();
        searchTitle(curriculumList, newText);
        searchView.showItems(searchedCurriculum);
    }

    /**
     * A picked item with children becomes the list to open: its title joins the path, so the size
     * test in onItemClick sees more than one entry, and the item closes the breadcrumb chain.
     */
    private void checkItem(SearchItem item) {
        if (!item.getCurriculum().getNextList().isEmpty()) {
            show = item.getCurriculum();
            item.getPath().add(item.getCurriculum().getTitle());
            curriculumPath.add(item.getCurriculum());
        }
    }

    private void setPathActivity() {
            for (Curriculum curr: curriculumPath) {
                searchView.setPathSection(curr);
            }
    }

    // walks down the tree along the item's path, collecting the visited curriculums
    private void showCurriculum(List<Curriculum> curriculums, SearchItem item) {
        if (item.getPath().size()!=1) {
            for (Curriculum curr: curriculums) {
                tmpList.add(curr);
                // loops indexes the path entry expected at this depth. Example: the path [label,
                // A, B] matches A with loops 1, recurses with loops 2, matches B there, and copies
                // tmpList [A, B] into curriculumPath.
                if (curr.getTitle().equalsIgnoreCase(item.getPath().get(loops))) {
                    if (item.getPath().size()-1 <= loops) {
                        curriculumPath.addAll(tmpList);
                        show = curr;
                        break;
                    } else {
                        int found = curriculumPath.size();
                        loops++;
                        showCurriculum(curr.getNextList(), item);
                        loops--;
                        // Growth of curriculumPath means the deeper call found the full path, so
                        // no further siblings are tried.
                        if (curriculumPath.size() > found) {
                            return;
                        }
                    }
                }
                // Drops a curriculum that did not lead to the target, so tmpList holds only the
                // current branch.
                tmpList.remove(curr);
            }
        }
    }

    // buildPath holds the titles from the root, separated by "////"
    private void searchTitle(List<Curriculum> curr, CharSequence newText) {
        for (Curriculum curriculum: curr) {
            // len marks where this title begins, so the delete at the end restores the prefix for
            // the next sibling.
            int len = buildPath.length();
            buildPath.append(curriculum.getTitle() + "////");
            if (curriculum.getTitle().toLowerCase().contains(newText.toString().toLowerCase())) {
                List<String> path = new LinkedList<>
                        (Arrays.asList(buildPath.toString().split("////")));
                path.remove(path.size()-1);
                searchedCurriculum.add(new SearchItem(curriculum, path, searchText));
            }
            // Recursion happens whether or not this node matched, so matches are collected at
            // every depth.
            if (curriculum.getNextList()!=null) {
                searchTitle(curriculum.getNextList(), newText);
            }
            buildPath.delete(len, buildPath.length());
        }
    }
}
