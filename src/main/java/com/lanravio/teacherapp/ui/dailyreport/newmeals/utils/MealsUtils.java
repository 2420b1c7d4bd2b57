package com.lanravio.teacherapp.ui.dailyreport.newmeals.utils;

import com.lanravio.common.network.menus.GetDRDrink;
import com.lanravio.common.network.menus.GetDailyMenu;
import com.lanravio.common.pojo.DailyMenu;
import com.lanravio.common.pojo.DrinkRes;
import com.lanravio.common.pojo.MealRes;
import com.lanravio.teacherapp.network.daily.GetDailyMeals;
import com.lanravio.teacherapp.network.daily.PostDRMealItems;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Rx wrappers over the meal network calls: they run on the io scheduler and deliver on the main
 * thread.
 */
public class MealsUtils {

    /** The child's meals of the day, marked as saved (daily items: read-only, not posted again). */
    public Observable<List<MealRes>> loadMeals(int childId, String date) {
        // Any exception from the call, including a null list reaching the loop, arrives as onError
        // on the main thread.
        return Observable.fromCallable(() -> {
                    List<MealRes> items = GetDailyMeals.getItems(childId, date);
                    for (MealRes item : items)
                        item.setDailyItem(true);
                    return items;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DailyMenu> loadDailyMenu() {
        return Observable.fromCallable(GetDailyMenu::getDailyMenu)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<DrinkRes>> loadDrinks() {
        return Observable.fromCallable(GetDRDrink::getItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts the new entries once per child: items already saved on the server (daily items) are
     * left out, and each request carries the entries for one child.
     */
    public Completable postPostMealsItems(List<MealRes> items) {
        // An empty list, or one holding only daily items, posts nothing and completes.
        return Completable.fromAction(() -> {
            List<MealRes> newItems = new ArrayList<>();
            List<Integer> children = new ArrayList<>();
            for (MealRes item : items) {
                if (item.isDailyItem())
                    continue;
                newItems.add(item);
                for (Integer child : item.getChildren()) {
                    // Children are collected without duplicates, in first-seen order.
                    if (!children.contains(child))
                        children.add(child);
                }
            }
            // One MealRes can go to several requests. With A for children 1 and 2 and B for child
            // 2, child 1 gets [A] and child 2 gets [A, B]. setChild overwrites the previous pass's
            // child on the shared objects.
            for (Integer child : children) {
                List<MealRes> childItems = new ArrayList<>();
                for (MealRes item : newItems) {
                    if (item.getChildren().contains(child)) {
                        item.setChild(child);
                        childItems.add(item);
                    }
                }
                // A failing request stops the loop. Children already posted stay posted, later
                // ones are not sent, and the Completable ends in onError.
                PostDRMealItems.createMealItems(childItems);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
