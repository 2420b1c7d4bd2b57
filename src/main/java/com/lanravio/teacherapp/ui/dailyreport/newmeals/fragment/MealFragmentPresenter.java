/*
 * Drives MealFragment through MealFragmentView. Construction loads the meal and drink lists: it
 * fetches through MealsUtils only when a shared list is empty, puts a placeholder at index 0, then
 * builds the spinner adapters. setFields copies an existing MealRes into the widgets, the time
 * picker rejects times later than now, and postMeals sends the list and closes the dialog on
 * success. Every subscription is handed to the view so it can be cancelled.
 */
package com.lanravio.teacherapp.ui.dailyreport.newmeals.fragment;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.Toast;

import com.lanravio.common.pojo.DrinkRes;
import com.lanravio.common.pojo.Meal;
import com.lanravio.common.pojo.MealRes;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.utils.MealsUtils;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MealFragmentPresenter {

    private final MealFragmentView fragmentView;
    private final Context context;
    private final MealsUtils mealsUtils;

    public MealFragmentPresenter(MealFragmentView fragmentView, Context context) {
        this.fragmentView = fragmentView;
        this.context = context;
        mealsUtils = new MealsUtils();
        // Loading starts in the constructor, so the view must already have its spinners and its
        // disposable container.
        loadSpinersItems();
    }


    public void loadSpinersItems() {
        loadDailyMenu();
        loadDrinks();
    }

    private void loadDailyMenu() {
        if (fragmentView.provideMealList().isEmpty()) {
            fragmentView.addDisposable(
                    mealsUtils.loadDailyMenu().subscribe(dailyMenu -> {

                                // The position-0 placeholder is what the fragment's spinner
                                // listeners read as "nothing chosen". For example, a menu of two
                                // meals gives a list of three entries.
                                fragmentView.provideMealList().add(new Meal(0, context.getString(R.string.daily_select_meal)));
                                for (Meal meal : dailyMenu.getMeals()) {
                                    // Only the index and text are copied into the new Meal
                                    // objects.
                                    fragmentView.provideMealList().add(new Meal(meal.getIndex(), meal.getText()));
                                }
                                fragmentView.setSpinnerMeals();
                            },
                            fragmentView::showError));
        } else {
            // Lists already filled by an earlier fragment are reused without a new request.
            fragmentView.setSpinnerMeals();
        }
    }

    private void loadDrinks() {
        if (fragmentView.provideDrinkList().isEmpty()) {
            fragmentView.addDisposable(
                    mealsUtils.loadDrinks().subscribe(drinkList -> {
                                fragmentView.provideDrinkList().add(new DrinkRes(0, context.getString(R.string.daily_select_drink)));
                                for (DrinkRes res : drinkList) {
                                    fragmentView.provideDrinkList().add(new DrinkRes(res.getId(), res.getName()));
                                }
                                fragmentView.setSpinnerDrinks();
                            },
                            fragmentView::showError
                    )
            );
        } else {
            fragmentView.setSpinnerDrinks();
        }
    }

    public void onTimePickerTouch(MotionEvent event) {
        // Acting only on finger lift means one tap opens one dialog rather than one dialog for
        // every touch event.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            Calendar calendar = Calendar.getInstance();
            int timeHour = calendar.get(Calendar.HOUR_OF_DAY);
            int timeMinute = calendar.get(Calendar.MINUTE);

            TimePickerDialog.OnTimeSetListener callBack = (view, hour, minute) -> {
                String time = String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
                DateTimeFormatter inputTime = DateTimeFormat.forPattern("HH:mm");
                // Both times are parsed with the same pattern onto the same date, so comparing
                // their millis compares time of day only. For example, with the time now at 14:05,
                // picking 14:30 is rejected and picking 09:00 is accepted.
                DateTime currentTime = inputTime.parseDateTime(timeHour + ":" + timeMinute);
                DateTime chooseTime = inputTime.parseDateTime(hour + ":" + minute);

                // Equal times pass, so the current minute can be chosen.
                if (currentTime.toGregorianCalendar().getTimeInMillis() >= chooseTime.toGregorianCalendar().getTimeInMillis()) {
                    fragmentView.setTimePickerTime(time);
                    // The created value is today's date with the chosen hour and minute.
                    fragmentView.provideCurrentItem().setCreated(DateTime.now().withTime(hour, minute, 0, 0));
                } else {
                    Toast.makeText(context, R.string.future_date_pick_error, Toast.LENGTH_LONG).show();
                }
            };

            new TimePickerDialog(
                    context, R.style.timePickerStyle,
                    callBack, timeHour, timeMinute, false).show();
        }
    }

    public void setFields(MealRes item) {
        // created must be non-null here.
        fragmentView.setTimePickerTime(item.getCreated().toString("HH:mm"));
        if (item.getDrinkName() != null) {
            // Spinner entries are matched by their displayed name, ignoring case.
            setDrinkSpinnerSelection(item.getDrinkName());
        }
        if (item.getMealName() != null) {
            setMealSpinnerSelection(item.getMealName());
        }
        if (item.getDrinkDescription() != null) {
            fragmentView.setDrinkRBCheckedItem(item.getDrinkDescription());
        }
        if (item.getReactionDescription() != null) {
            fragmentView.setMealRBCheckedItem(item.getReactionDescription());
        }
        if (item.getNotes() != null) {
            fragmentView.setNotes(item.getNotes());
        }
    }

    private void setDrinkSpinnerSelection(String name) {
        // The selection is reset to the placeholder first, so no match leaves position 0 selected;
        // if several entries match, the last one wins. The drink adapter must already be set.
        fragmentView.setDrinkSpinnerSelection(0);
        for (int i = 0; i < fragmentView.provideAdapterDrink().getCount(); i++) {
            if (fragmentView.provideAdapterDrink().getItem(i).getName().equalsIgnoreCase(name)) {
                fragmentView.setDrinkSpinnerSelection(i);
            }
        }
    }

    private void setMealSpinnerSelection(String text) {
        // Same matching as for drinks, against each meal's text.
        fragmentView.setMealSpinnerSelection(0);
        for (int i = 0; i < fragmentView.provideAdapterMeal().getCount(); i++) {
            if (fragmentView.provideAdapterMeal().getItem(i).getText().equalsIgnoreCase(text)) {
                fragmentView.setMealSpinnerSelection(i);
            }
        }
    }

    public void postMeals(List<MealRes> mealsList) {
        // The subscription is handed to the view in onSubscribe, so onStop can cancel a post that
        // is still pending.
        mealsUtils.postPostMealsItems(mealsList).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                fragmentView.addDisposable(d);
            }

            @Override
            public void onComplete() {
                // The dialog closes only on success; on failure it stays open and shows the error
                // toast.
                fragmentView.dismisDialog();
            }

            @Override
            public void onError(Throwable e) {
                fragmentView.showError(e);
            }
        });
    }
}
