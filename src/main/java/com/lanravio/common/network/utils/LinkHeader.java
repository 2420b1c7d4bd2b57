package com.lanravio.common.network.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The links of one HTTP Link header, in header order.
 */
public class LinkHeader {

    private final List<Link> links = new ArrayList<>();

    /**
     * Returns the list itself, not a copy; the parser fills it through this getter.
     */
    public List<Link> getLinks() {
        return links;
    }
}
