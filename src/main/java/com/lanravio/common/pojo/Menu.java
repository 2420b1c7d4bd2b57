/*
 * Pairs one calendar day, a LocalDate with no time or zone, with the list of that day's meals;
 * both fields are stored and returned as given.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * The menu of one day.
 */
public class Menu implements Serializable {

    private LocalDate date;
    private List<Meal> meals;

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public List<Meal> getMeals() {
        return meals;
    }

    public void setMeals(List<Meal> meals) {
        this.meals = meals;
    }
}
