/*
 * View side of one meal entry. Provide methods hand out the current MealRes, the drink and meal
 * lists, and their spinner adapters. Setters push a loaded entry's time, spinner positions,
 * checked radio items and notes back into the widgets. addDisposable receives the Rx subscriptions
 * started for this view.
 */
package com.lanravio.teacherapp.ui.dailyreport.newmeals.fragment;

import com.lanravio.common.pojo.DrinkRes;
import com.lanravio.common.pojo.Meal;
import com.lanravio.common.pojo.MealRes;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.fragment.adapters.SpinAdapterDrink;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.fragment.adapters.SpinAdapterMeal;

import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * What MealFragmentPresenter needs from the view of one meal entry.
 */
public interface MealFragmentView {

    void addDisposable(Disposable disposable);

    void showError(Throwable throwable);

    MealRes provideCurrentItem();

    void setSpinnerMeals();

    void setSpinnerDrinks();

    void okButtonEnable();

    List<DrinkRes> provideDrinkList();

    List<Meal> provideMealList();

    SpinAdapterDrink provideAdapterDrink();

    SpinAdapterMeal provideAdapterMeal();

    void setTimePickerTime(String time);

    /**
     * The position is a spinner position, which the spin adapters also report as the item id.
     */
    void setDrinkSpinnerSelection(int position);

    void setDrinkRBCheckedItem(String drinkDescription);

    void setMealSpinnerSelection(int position);

    void setMealRBCheckedItem(String reactionDescription);

    void setNotes(String notes);

    /**
     * Closes the entry dialog.
     */
    void dismisDialog();
}
