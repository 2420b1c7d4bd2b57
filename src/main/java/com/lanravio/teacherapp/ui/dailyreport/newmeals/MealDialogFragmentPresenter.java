/*
 * Holds the meal items shown in the dialog and builds new ones. setChildren records the child ids
 * and sends a comma-separated list of nicknames to the view. loadDailyMeals fetches existing meals
 * through MealsUtils and then appends a blank item. addNewItem unmarks the view's items, creates a
 * current MealRes stamped with the present time and the recorded children, and pushes the whole
 * list to the view. setChildren must run before addNewItem, or new items get a null children list.
 */
package com.lanravio.teacherapp.ui.dailyreport.newmeals;

import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.MealRes;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.utils.MealsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MealDialogFragmentPresenter {

    private final MealDialogFragmentView mealView;
    private final MealsUtils mealsUtils;
    private List<MealRes> mealsItem;
    private List<Integer> childId;

    public MealDialogFragmentPresenter(MealDialogFragmentView view) {
        this.mealView = view;
        mealsUtils = new MealsUtils();
        mealsItem = new ArrayList<>();
    }

    public void loadDailyMeals(int id, String created) {
        // Loads only while no items are held, so once items exist, later calls do nothing.
        if (mealsItem.isEmpty()) {
            mealView.addDisposable(mealsUtils.loadMeals(id, created)
                    .subscribe(items -> {
                        // The loaded list replaces mealsItem and the new item is then added to it,
                        // so the loaded list must accept add.
                        mealsItem = items;
                        addNewItem();
                    }, mealView::showError));
        }
    }

    public void setChildren(Set<Child> children) {
        StringBuilder names = new StringBuilder();
        childId = new ArrayList<>();
        for (Child child : children) {
            childId.add((int) child.getId());
            names.append(child.getNickname()).append(", ");
        }
        // Removes the trailing separator: "A, B, " becomes "A, B".
        names.delete(names.length() - 2, names.length());
        mealView.setChildNames(names);
    }

    public void addNewItem() {
        // Existing items are unmarked first so that the new item is the only current one.
        mealView.clearAllAdapterItems();
        MealRes newItem = new MealRes();
        newItem.setCurrentItem(true);
        newItem.setDate(mealView.provideCurrentTime());
        newItem.setCreated(mealView.provideCurrentTime());
        newItem.setChildren(childId);
        newItem.setDailyItem(false);
        newItem.setChildren(childId);
        mealsItem.add(newItem);
        mealView.addItems(mealsItem);
    }
}
