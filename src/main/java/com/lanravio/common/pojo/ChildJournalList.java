package com.lanravio.common.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The journal of a child as loaded from the server: posts, pictures, sign-ins, naps and the other
 * dated entries, in the order received.
 */
public class ChildJournalList {

    /**
     * Items are untyped Objects; getItems returns this list itself, not a copy.
     */
    private final List<Object> items = new ArrayList<>();

    public List<Object> getItems() {
        return items;
    }
}
