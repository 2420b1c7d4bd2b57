/*
 * Loads menus through a background network task and shows them in two tabs, coming-up menus dated
 * today or later and past menus, each backed by its own MenuAdapter. refreshData starts a
 * GetMealsAsyncTask, whose onPostExecute sorts the result, splits it into the two lists with
 * setupMealLists and hands them to the adapters through fillMealList. The split lists and the
 * isMealsLoaded flag outlive the view, so when onCreateView runs again after a load it refills the
 * new adapters from them instead of waiting for another fetch. Subclasses decide how a network
 * error ends sessions by implementing deleteSessions.
 */
package com.lanravio.common.ui.meals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.lanravio.common.R;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.menus.GetMenus;
import com.lanravio.common.pojo.Menu;
import com.lanravio.common.ui.MainActivityFragment;
import com.lanravio.common.ui.view.ContainersTabIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

public abstract class MealsFragment extends MainActivityFragment {

    private final static String COMING_UP_TAG = "COMING_UP_TAG";
    private final static String PAST_TAG = "PAST_TAG";
    private TabHost tabHost;
    private MenuAdapter pastMealAdapter;
    private MenuAdapter upcomingMealAdapter;
    private ProgressBar progressBar;
    private List<Menu> comingupMeals;
    private List<Menu> pastMeals;
    /**
     * Set only after a fetch returns a non-null list; it lets a recreated view reuse comingupMeals
     * and pastMeals.
     */
    private boolean isMealsLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meals_menu, null);
        tabHost = view.findViewById(R.id.tabHost);
        ListView comingupListView = view.findViewById(R.id.comingup);
        ListView pastListView = view.findViewById(R.id.past);
        progressBar = view.findViewById(R.id.progressBar);
        pastMealAdapter = new MenuAdapter(getActivity());
        upcomingMealAdapter = new MenuAdapter(getActivity());
        comingupListView.setAdapter(upcomingMealAdapter);
        pastListView.setAdapter(pastMealAdapter);
        setHasOptionsMenu(true);
        initTabs();
        // Without a loaded result the progress bar stays visible until GetMealsAsyncTask finishes.
        if (isMealsLoaded) {
            fillMealList();
            progressBar.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Each tab spec pairs a tag with its ListView by id; setup() has to run before addTab on a
     * TabHost taken from a layout, and the coming-up tab is the one selected at start.
     */
    private void initTabs() {
        tabHost.setup();
        TabHost.TabSpec spec;
        spec = tabHost.newTabSpec(COMING_UP_TAG);
        spec.setContent(R.id.comingup);
        spec.setIndicator(createTabView(getString(R.string.Coming_up)));
        tabHost.addTab(spec);
        spec = tabHost.newTabSpec(PAST_TAG);
        spec.setContent(R.id.past);
        spec.setIndicator(createTabView(getString(R.string.Past)));
        tabHost.addTab(spec);
        tabHost.setCurrentTabByTag(COMING_UP_TAG);
    }

    private ContainersTabIndicator createTabView(String label) {
        ContainersTabIndicator view = new ContainersTabIndicator(getActivity());
        view.setText(label);
        return view;
    }

    /**
     * Expects result already ordered with today first and the rest newest first, as onPostExecute
     * sorts it. A menu dated today or later goes to comingupMeals and an older one to pastMeals,
     * which keeps the incoming newest-first order; comingupMeals is then re-sorted oldest first.
     * Example: yesterday, today, tomorrow and last week arrive as today, tomorrow, yesterday, last
     * week, giving coming-up today, tomorrow and past yesterday, last week.
     */
    private void setupMealLists(List<Menu> result) {
        pastMeals = new ArrayList<>();
        comingupMeals = new ArrayList<>();
        for (Menu menu : result) {
            if (menu.getDate().isAfter(LocalDate.now()) || menu.getDate().isEqual(LocalDate.now())) {
                comingupMeals.add(menu);
            } else {
                pastMeals.add(menu);
            }
        }
        Collections.sort(comingupMeals, (o1, o2) -> o1.getDate().compareTo(o2.getDate()));
    }

    private void fillMealList() {
        upcomingMealAdapter.setMeals(comingupMeals);
        pastMealAdapter.setMeals(pastMeals);
    }

    private class GetMealsAsyncTask extends NetworkAsyncTask<List<Menu>> {

        @Override
        protected void onPostExecute(List<Menu> result) {
            super.onPostExecute(result);
            // When checkNetworkException reports a problem the handler returns here, leaving the
            // lists and progress bar untouched.
            if (checkNetworkException(result, exception)) return;
            // Today's menu first, then the rest newest first
            Collections.sort(result, (menu1, menu2) -> {
                LocalDate today = new LocalDate();
                if (menu1.getDate().equals(today)) return -1;
                if (menu2.getDate().equals(today)) return 1;
                return menu2.getDate().compareTo(menu1.getDate());
            });
            isMealsLoaded = result != null;
            setupMealLists(result);
            fillMealList();
            progressBar.setVisibility(View.GONE);
            // Taken back out of the pendingTasks collection that refreshData added it to.
            pendingTasks.remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException exception) {
            deleteSessions(exception);
        }

        @Override
        protected List<Menu> doNetworkTask() throws Exception {
            return GetMenus.getMenus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TextViewCustom tvTitle = getActivity().findViewById(R.id.titleTv);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.Meals));
    }

    @Override
    public void refreshData() {
        GetMealsAsyncTask task = new GetMealsAsyncTask();
        pendingTasks.add(task);
        task.execute();
    }

    @Override
    public abstract void deleteSessions(LanraVioNetworkException e);
}
