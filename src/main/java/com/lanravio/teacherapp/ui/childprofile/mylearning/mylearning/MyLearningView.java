/*
 * The calls MyLearningPresenter makes on its screen: progress and layout visibility, list
 * contents, error display, path text and search navigation. addDispose hands the presenter's
 * subscriptions to the screen so it can cancel them.
 */
package com.lanravio.teacherapp.ui.childprofile.mylearning.mylearning;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.lanravio.common.pojo.curriculum.Curriculum;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface MyLearningView {
    void showProgress();
    void hideProgress();
    void showLayout();
    void hideLayout();
    void showErro(Throwable e);
    void updateList(List<Curriculum> curriculums);
    void addDispose(Disposable d);
    Context provideContext();
    void setPath(SpannableStringBuilder path);
    void setMovementMethod();
    void showSearchFragment();
    void setPathSection(Curriculum curriculum);
}
