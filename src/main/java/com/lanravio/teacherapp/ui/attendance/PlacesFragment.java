/*
 * Shows one tab per place, each hosting a PlaceFragment for that place id, with the number of
 * present children and the place name on its indicator. Tabs are built only after PlaceBusiness,
 * GroupBusiness and ChildBusiness have each notified this observer, which it is between onStart
 * and onStop; until then a progress bar is shown. Later notifications add tabs for new places and
 * update the labels of existing ones in place. A separate add-place indicator opens a dialog that
 * gets the owning AttendanceFragment.
 */
package com.lanravio.teacherapp.ui.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.lanravio.common.pojo.Place;
import com.lanravio.common.pojo.Teacher;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.GroupBusiness;
import com.lanravio.teacherapp.business.PlaceBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class PlacesFragment extends Fragment implements Observer {
    /**
     * Readiness flags are set by update() and never cleared, so once all three are true every
     * later notification refreshes the tabs.
     */
    private boolean placesReady = false;
    private boolean childrenReady = false;
    private boolean groupsReady = false;
    private static final String ADD_PLACE_TAG= "addPlace";
    /**
     * Tab tags in the order their tabs were added; that order is used as the tab index when
     * updating indicators.
     */
    private Set<String> addedTabs = new LinkedHashSet<String>();
    FragmentTabHost placeTabHost;
    View rootView;
    ProgressBar progressBar;
    private TextView noPlacesText;
    PlaceTabIndicator addPlace;
    AttendanceFragment owner;
    public PlacesFragment() { }

    public void setOwner(AttendanceFragment owner) {
        this.owner = owner;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_places, container, false);
        placeTabHost = (FragmentTabHost)rootView.findViewById(R.id.groupTabHost);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        noPlacesText = (TextView) rootView.findViewById(R.id.no_places);
        progressBar.setVisibility(View.VISIBLE);
        addPlace = (PlaceTabIndicator) rootView.findViewById(R.id.addPlace);
        addPlace.setCurrent("+");
        addPlace.setPlaceName(getString(R.string.Add_Location));
        addPlace.setOnClickListener(onAddPlaceClickListener);
        // The tab host must be set up with the child fragment manager before any tab is added in
        // refreshPlacesTabs().
        placeTabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        PlaceBusiness.getInstance().addObserver(this);
        ChildBusiness.getInstance().addObserver(this);
        GroupBusiness.getInstance().addObserver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PlaceBusiness.getInstance().deleteObserver(this);
        ChildBusiness.getInstance().deleteObserver(this);
        GroupBusiness.getInstance().deleteObserver(this);

    }

    private PlaceTabIndicator createTabView(int current, String name){
        return createTabView(String.valueOf(current), name);
    }

    private PlaceTabIndicator createTabView(String current, String name){
        PlaceTabIndicator tabIndicator = new PlaceTabIndicator(this.getActivity());
        tabIndicator.setCurrent(current);
        tabIndicator.setPlaceName(name);
        return tabIndicator;
    }

    private void refreshPlacesTabs() {
        Teacher t = TeacherBusiness.getInstance().getCurrentTeacher();
        if (t!=null) {
            progressBar.setVisibility(View.GONE);
            placeTabHost.setVisibility(View.VISIBLE);
            noPlacesText.setVisibility(View.GONE);
            // Tabs are made or updated only for places in this list; none are removed here.
            List<Place> places = PlaceBusiness.getInstance().getContainers(true);

            for (int i = 0; i < places.size(); i++) {
                Place p = places.get(i);
                // Counts only children present at the place and belonging to the teacher's groups.
                int numberOfChildrenInPlace = ChildBusiness.getInstance().getNumberPresentChildrenInPlace(p.getId(),t.getGroups());
                // A place recognised as the absent place by its name or name resource gets the
                // localized absent name on both fields.
                if(p.getName().equals(String.valueOf(R.string.Absent))|| p.getNameRes() == R.string.Absent){
                    p.setName(getString(R.string.Absent));
                    p.setNameRes(R.string.Absent);
                }
                // The tab tag is built from the place id, so each place keeps one tab of its own
                // and a rename updates that tab.
                TabHost.TabSpec tabSpec = placeTabHost.newTabSpec("PlaceSubtab " + p.getId()).setIndicator(createTabView(numberOfChildrenInPlace, p.getName()));
                if(!addedTabs.contains(tabSpec.getTag())) {
                    addedTabs.add(tabSpec.getTag());
                    Bundle args = new Bundle();
                    args.putLong(PlaceFragment.PLACE_ID, p.getId());
                    placeTabHost.addTab(tabSpec, PlaceFragment.class, args);
                }else{
                    // The tag's position in the insertion-ordered set equals the tab index: with
                    // tags for places 5 and 9 added in that order, place 9's tab is index 1.
                    int tabPosition = new ArrayList<String>(addedTabs).indexOf(tabSpec.getTag());
                    PlaceTabIndicator pti = (PlaceTabIndicator) placeTabHost.getTabWidget().getChildTabViewAt(tabPosition);
                    // Robolectric's TabHost keeps its tabs outside the widget, so there is no
                    // indicator view to update when the app runs in it.
                    if (pti != null) {
                        pti.setCurrent(String.valueOf(numberOfChildrenInPlace));
                        pti.setPlaceName(p.getName());
                    }
                }
            }
            // Setting the current tab again only when the index is within the tab count.
            int currentTab = placeTabHost.getCurrentTab();
            if (currentTab < placeTabHost.getTabWidget().getTabCount()) {
                placeTabHost.setCurrentTab(currentTab);
            }
        }
    }

    View.OnClickListener onAddPlaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddPlaceDialogFragment addPlaceDialogFragment = new AddPlaceDialogFragment();
            addPlaceDialogFragment.setOwner(owner);
            addPlaceDialogFragment.show(getActivity().getSupportFragmentManager(), ADD_PLACE_TAG);
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(ADD_PLACE_TAG);

        }
    };

    @Override
    public void update(Observable observable, Object o) {
        if(observable instanceof PlaceBusiness){
            placesReady =true;
        }
        if(observable instanceof ChildBusiness && o != null && o instanceof Set){
            if(!((Set)o).isEmpty()){
                childrenReady = true;
            }
        }
        if(observable instanceof GroupBusiness){
            groupsReady =true;
        }
        if(placesReady && childrenReady && groupsReady) {
            refreshPlacesTabs();
        }
        if(groupsReady && !childrenReady && placesReady){
            progressBar.setVisibility(View.GONE);
            noPlacesText.setVisibility(View.VISIBLE);
        }
    }
}
