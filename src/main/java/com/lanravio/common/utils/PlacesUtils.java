package com.lanravio.common.utils;

import com.lanravio.common.pojo.Place;

import java.util.List;

public class PlacesUtils {

    /**
     * Returns the place with the given id, or null when the list is null or has none.
     */
    public static Place findPlaceById(long id, List<Place> places) {
        if (places != null) {
            for (Place place : places) {
                // With duplicate ids, the first place in list order is returned.
                if (place.getId() == id) {
                    return place;
                }
            }
        }
        return null;
    }
}
