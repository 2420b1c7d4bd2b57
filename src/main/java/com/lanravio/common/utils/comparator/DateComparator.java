package com.lanravio.common.utils.comparator;

import com.lanravio.common.pojo.Generic;

import java.util.Comparator;

/**
 * Orders daily report entries by their time, earliest first; entries without a time go last.
 */
public class DateComparator implements Comparator<Generic> {
    @Override
    public int compare(Generic first, Generic second) {
        if (first.getTime() == null || second.getTime() == null) {
            // Two missing times compare equal. A missing time sorts after any present one.
            return first.getTime() == null ? (second.getTime() == null ? 0 : 1) : -1;
        }
        // Present times follow their own natural order.
        return first.getTime().compareTo(second.getTime());
    }
}
