package com.lanravio.common.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Indexes of the messages of one conversation that match a search.
 */
public class Indexes implements Serializable {

    /**
     * There is no setter; this is null when the field was not filled.
     */
    private List<Long> indexes;

    public List<Long> getIndexes() {
        return indexes;
    }
}
