package com.lanravio.teacherapp.business;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;
import com.lanravio.common.business.ContainerBusiness;
import com.lanravio.common.network.places.GetPlaces;
import com.lanravio.common.pojo.Place;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This singleton keeps the places of the kindergarten, followed by a local "Absent" place (id -1,
 * the place ChildHelper gives absent children).
 */
public class PlaceBusiness extends ContainerBusiness<Place> {

    public static final long ABSENT_PLACE_ID = -1;

    private static volatile PlaceBusiness instance = null;

    /**
     * Copy-on-write, because LoadPlacesTask refills it on the network thread while getContainers
     * and getMainPlace read it elsewhere.
     */
    private final List<Place> places = new CopyOnWriteArrayList<>();
    private Place absentPlace;

    public static PlaceBusiness getInstance() {
        PlaceBusiness result = instance;
        if (result == null)
            synchronized (PlaceBusiness.class) {
                result = instance;
                if (result == null) {
                    result = new PlaceBusiness();
                    // The Absent place is built under the lock and before the instance is
                    // published, so no caller ever sees it unset.
                    result.absentPlace = new Place();
                    // -1 fits in an int, so the cast keeps the value.
                    result.absentPlace.setId((int) ABSENT_PLACE_ID);
                    result.absentPlace.setName(LanraVioApp.getApp().getString(R.string.Absent));
                    result.absentPlace.setNameRes(R.string.Absent);
                    instance = result;
                }
            }
        return result;
    }

    /**
     * @param forceReload true builds a new list, so a caller can change it; false may return the
     *                    same list as before
     * @return the loaded places and the Absent place last
     */
    @Override
    public List<Place> getContainers(boolean forceReload) {
        // Always a new list, whatever forceReload is. Absent is appended on each call, so it is
        // always last and never stored in places.
        List<Place> result = new ArrayList<>(places);
        result.add(absentPlace);
        return result;
    }

    public Place getPlace(long id) {
        // The Absent place is included, so getPlace(ABSENT_PLACE_ID) returns it. If two places
        // share an id, the first one wins.
        for (Place place : getContainers(false)) {
            if (place.getId() == id)
                return place;
        }
        return null;
    }

    /**
     * @return the first place the server sent, where children go by default; null before loading
     */
    public Place getMainPlace() {
        // The server's order decides the main place; the Absent place is never returned here.
        return places.isEmpty() ? null : places.get(0);
    }

    /**
     * Loads the places and notifies the observers with the new list.
     */
    public static class LoadPlacesTask extends NetworkAsyncTaskTeacher<List<Place>> {

        @Override
        protected List<Place> doNetworkTask() throws Exception {
            List<Place> result = GetPlaces.getPlaces();
            // A null result keeps the previously loaded places.
            if (result != null) {
                getInstance().places.clear();
                getInstance().places.addAll(result);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Place> result) {
            super.onPostExecute(result);
            if (result != null) {
                // setChanged must come first; otherwise notifyObservers notifies nobody.
                getInstance().setChanged();
                getInstance().notifyObservers(getInstance().getContainers(true));
            }
        }
    }
}
