/*
 * Contract between MealDialogFragmentPresenter and the dialog that shows it, implemented by
 * MealDialogFragment. The presenter pushes child names, items and errors through it and takes back
 * the current time, while the RxJava subscriptions it hands over are kept by the view.
 */
package com.lanravio.teacherapp.ui.dailyreport.newmeals;

import com.lanravio.common.pojo.DrinkRes;
import com.lanravio.common.pojo.Meal;
import com.lanravio.common.pojo.MealRes;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.joda.time.DateTime;

public interface MealDialogFragmentView {

    void addDisposable(Disposable disposable);

    void showError(Throwable throwable);

    void loadDailyMeals(long id, String created);

    void setChildNames(StringBuilder names);

    DateTime provideCurrentTime();

    void addItems(List<MealRes> items);

    MealRes getCurrentMeal(int position);

    void showMealFragment(int position);

    void clearAllAdapterItems();

    List<DrinkRes> provideDrinkList();

    List<Meal> provideMealList();

    List<MealRes> provideMealsList();

    void dismisDialog();
}
