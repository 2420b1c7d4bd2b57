package com.lanravio.common.pojo.curriculum.net.curiculum;

import java.io.Serializable;

/**
 * A child a learning post picture is tagged with.
 */
public class DailyChild implements Serializable {

    /**
     * Boxed Long, so it may be null; unboxing a null throws.
     */
    private Long child;

    public DailyChild(Long child) {
        this.child = child;
    }

    public Long getChild() {
        return child;
    }
}
