package com.lanravio.common.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of titled fragments for a ViewPager with tabs. Pages get setUserVisibleHint calls, as
 * the pages load their data when they become visible.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * fragments and titles are parallel lists. addFragment appends to both, so index i holds page
     * i's fragment and its title.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public TabPagerAdapter(FragmentManager fm) {
        // With this behavior every loaded page stays resumed, and visibility is signalled only
        // through setUserVisibleHint, which the pages load on.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
