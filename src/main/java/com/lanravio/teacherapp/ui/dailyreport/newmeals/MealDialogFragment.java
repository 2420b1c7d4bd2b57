/*
 * Dialog for recording meals for one or more children. onCreateView reads the "child" set from the
 * arguments and gives it to MealDialogFragmentPresenter. With one child it loads today's meals;
 * with several it only adds a blank item. The presenter calls back through MealDialogFragmentView:
 * addItems fills a horizontal strip of MealRes items and opens the last one in a MealFragment
 * inside meals_container. Tapping a strip item unmarks every item, marks the tapped one and swaps
 * the MealFragment. RxJava subscriptions collected through addDisposable are cleared in onStop.
 */
package com.lanravio.teacherapp.ui.dailyreport.newmeals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.DrinkRes;
import com.lanravio.common.pojo.Meal;
import com.lanravio.common.pojo.MealRes;
import com.lanravio.common.ui.MainActivityDialogFragment;
import com.lanravio.common.ui.base.ClickListener;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.adapter.MealListAdapter;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.adapter.MealListViewHolder;
import com.lanravio.teacherapp.ui.dailyreport.newmeals.fragment.MealFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class MealDialogFragment extends MainActivityDialogFragment implements MealDialogFragmentView {


    private MealListAdapter adapter;
    /**
     * mealList and drinkList are created lazily by their provide methods and then returned as the
     * same instances for the dialog's lifetime.
     */
    private List<Meal> mealList;
    private List<DrinkRes> drinkList;

    private RecyclerView mealsList;
    private MealDialogFragmentPresenter presenter;

    private TextView childName;
    private CompositeDisposable disposable;

    /**
     * Joda pattern for the created date sent to loadDailyMeals: four-digit year, then zero-padded
     * month and day.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Position of the item shown in the MealFragment; set by a tap and by addItems.
     */
    private int currentItemPos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_meals, container, false);

        // Window.requestFeature only takes effect before the window content is set, so this call
        // has to stay in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_rounded_edittext);

        initView(view);
        // Created before the presenter starts loading, because loadDailyMeals registers its
        // subscription through addDisposable straight away.
        disposable = new CompositeDisposable();

        // Without arguments no presenter is created, so presenter-backed calls need the "child"
        // set to have been supplied.
        if (getArguments() != null) {
            Set<Child> children = (Set<Child>) getArguments().getSerializable("child");
            presenter = new MealDialogFragmentPresenter(this);
            presenter.setChildren(children);
            // One child: its existing meals for today are loaded, and the presenter appends a new
            // item after they arrive. Several children: no load, just one blank new item.
            if (children.size() == 1) {
                loadDailyMeals(new ArrayList<>(children).get(0).getId(), provideCurrentTime().toString(DATE_FORMAT));
            } else {
                presenter.addNewItem();
            }
        }
        return view;
    }

    private void initView(View view) {
        childName = view.findViewById(R.id.childName);

        mealsList = view.findViewById(R.id.meals_list);
        initMealList();
    }

    private void initMealList() {
        adapter = new MealListAdapter();
        adapter.setOnItemClickListener(onItemClick);
        mealsList.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Stacking from the end keeps the strip anchored at its last item, which is where
        // addNewItem places the new entry.
        manager.setStackFromEnd(true);
        mealsList.setLayoutManager(manager);
    }

    private final ClickListener onItemClick = new ClickListener() {
        @Override
        public void onClickListener(ItemClick click) {
            currentItemPos = click.getPosition();
            // Everything is unmarked before the tapped item is marked, so only one item is current
            // afterwards.
            clearAllAdapterItems();
            adapter.clickedItem(click);
            showMealFragment(click.getPosition());
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        disposable.clear();
    }

    @Override
    public void loadDailyMeals(long id, String created) {
        // The long id is narrowed to int for the presenter.
        presenter.loadDailyMeals((int) id, created);
    }

    @Override
    public void addDisposable(Disposable disposable) {
        this.disposable.add(disposable);
    }

    @Override
    public void showError(Throwable throwable) {
        // Every error is shown with the same server-error toast; the throwable itself is not used.
        Toast.makeText(getContext(), R.string.server_error_503, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setChildNames(StringBuilder names) {
        childName.setText(names);
    }

    @Override
    public DateTime provideCurrentTime() {
        return new DateTime();
    }

    @Override
    public void addItems(List<MealRes> items) {
        adapter.setItems(items);
        // Opens the last item. For example, three loaded meals plus the new blank one give a count
        // of 4, so position 3, the new item, is shown.
        currentItemPos = adapter.getItemCount() - 1;
        showMealFragment(currentItemPos);
    }

    @Override
    public void refreshData() {
    }

    @Override
    public MealRes getCurrentMeal(int position) {
        return adapter.getItemByPos(position);
    }

    @Override
    public void showMealFragment(int position) {
        MealFragment fragment = MealFragment.newInstance(getCurrentMeal(position));
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // replace removes any earlier MealFragment, so meals_container holds only the one for the
        // current position.
        fragmentTransaction.replace(R.id.meals_container, fragment).commit();
    }

    @Override
    public void clearAllAdapterItems() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.getItemByPos(i).setCurrentItem(false);
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so for
            // those rows only the model flag is cleared.
            MealListViewHolder viewHolder = (MealListViewHolder) mealsList.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                viewHolder.unClickItem();
            }
        }
    }

    @Override
    public List<DrinkRes> provideDrinkList() {
        if (drinkList == null) {
            drinkList = new ArrayList<>();
        }
        return drinkList;
    }

    @Override
    public List<Meal> provideMealList() {
        if (mealList == null) {
            mealList = new ArrayList<>();
        }
        return mealList;
    }

    @Override
    public List<MealRes> provideMealsList() {
        // Returns the adapter's own items, which are the list last given to addItems.
        return adapter.getItems();
    }

    @Override
    public void dismisDialog() {
        dismiss();
    }


}
