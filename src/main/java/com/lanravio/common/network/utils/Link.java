package com.lanravio.common.network.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * One link of an HTTP Link header: the target URL and its parameters (rel, title, type...).
 */
public class Link {

    private final String href;
    /**
     * Names are case-sensitive. A repeated parameter keeps its last value.
     */
    private final Map<String, String> parameters = new HashMap<>();

    public Link(String href) {
        this.href = href;
    }

    public String getHref() {
        return href;
    }

    public String getRelationship() {
        // This is null when the link has no "rel" parameter.
        return parameters.get("rel");
    }

    void setParameter(String name, String value) {
        parameters.put(name, value);
    }
}
