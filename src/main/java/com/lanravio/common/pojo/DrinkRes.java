/*
 * Pairs an int id with a name for a drink. The empty constructor leaves id at 0 and name null; the
 * two-argument constructor sets both at once.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;

/**
 * A drink that can be recorded with a meal.
 */
public class DrinkRes implements Serializable {

    private int id;
    private String name;

    public DrinkRes() {
    }

    public DrinkRes(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
