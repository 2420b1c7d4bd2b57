/*
 * Holds one meal-and-drink record as serializable state: the child or children it is for, its date
 * and time, the meal and drink with a reaction and their descriptions, a drink amount with its
 * unit, notes, a creation time and two flags. Setters store values as given and getters return
 * them unchanged, and no field is derived from another inside this class.
 */
package com.lanravio.common.pojo;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * A meal entry of a child. children holds the ids of a new entry made for several children;
 * dailyItem marks an entry already saved, currentItem the entry shown.
 */
public class MealRes implements Serializable {

    /**
     * A single child id as an int, so 0 until set; it sits beside children, and this class does
     * not keep the two in step.
     */
    private int child;
    /**
     * Null until set; the getter returns the same list reference, so edits made through it change
     * this entry.
     */
    private List<Integer> children;
    private DateTime date;
    private DateTime time;
    private String mealName;
    private String drinkName;
    private String reaction;
    /**
     * Integer rather than int, so it can be null and an unset drink differs from the value 0;
     * mealIndex works the same way.
     */
    private Integer drink;
    private String reactionDescription;
    private String drinkDescription;
    private Integer mealIndex;
    /**
     * Kept as text, not a number; nothing here parses it or checks it against drinkUnit.
     */
    private String drinkQuantity;
    private String drinkUnit;
    private DateTime created;
    private String notes;
    /**
     * Both flags start false and are independent, so an entry can be marked saved and shown at
     * once, or neither.
     */
    private boolean currentItem;
    private boolean dailyItem;

    public int getChild() {
        return child;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public List<Integer> getChildren() {
        return children;
    }

    public void setChildren(List<Integer> children) {
        this.children = children;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public DateTime getTime() {
        return time;
    }

    public void setTime(DateTime time) {
        this.time = time;
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public String getDrinkName() {
        return drinkName;
    }

    public void setDrinkName(String drinkName) {
        this.drinkName = drinkName;
    }

    public String getReaction() {
        return reaction;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }

    public Integer getDrink() {
        return drink;
    }

    public void setDrink(Integer drink) {
        this.drink = drink;
    }

    public String getReactionDescription() {
        return reactionDescription;
    }

    public void setReactionDescription(String reactionDescription) {
        this.reactionDescription = reactionDescription;
    }

    public String getDrinkDescription() {
        return drinkDescription;
    }

    public void setDrinkDescription(String drinkDescription) {
        this.drinkDescription = drinkDescription;
    }

    public Integer getMealIndex() {
        return mealIndex;
    }

    public void setMealIndex(Integer mealIndex) {
        this.mealIndex = mealIndex;
    }

    public String getDrinkQuantity() {
        return drinkQuantity;
    }

    public void setDrinkQuantity(String drinkQuantity) {
        this.drinkQuantity = drinkQuantity;
    }

    public String getDrinkUnit() {
        return drinkUnit;
    }

    public void setDrinkUnit(String drinkUnit) {
        this.drinkUnit = drinkUnit;
    }

    public DateTime getCreated() {
        return created;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(boolean currentItem) {
        this.currentItem = currentItem;
    }

    public boolean isDailyItem() {
        return dailyItem;
    }

    public void setDailyItem(boolean dailyItem) {
        this.dailyItem = dailyItem;
    }
}
