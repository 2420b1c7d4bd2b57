/*
 * Calls the presenter makes back into the screen: keyboard control, showing results, and handing
 * the chosen path and list to the host.
 */
package com.lanravio.teacherapp.ui.childprofile.mylearning.search;

import android.view.View;

import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.SearchItem;

import java.util.List;

public interface SearchView {
    void hideSearchFragment();
    void showKeyBoard(View view);
    void hideKeyBoard(View view);
    void setPathSection(Curriculum curriculum);
    void updateList(List<Curriculum> curriculums);
    void showItems(List<SearchItem> searchedCurriculum);
    /**
     * Read once, in the presenter's constructor.
     */
    List<Curriculum> provideCurriculums();
}
