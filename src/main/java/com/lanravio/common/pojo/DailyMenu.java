package com.lanravio.common.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Today's menu as read with Gson: the meals of the day.
 */
public class DailyMenu implements Serializable {

    /**
     * There is no setter; this is null when the menu has no meals field.
     */
    private List<Meal> meals;

    public List<Meal> getMeals() {
        return meals;
    }
}
