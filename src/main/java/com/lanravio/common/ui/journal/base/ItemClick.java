/*
 * Holds the item, adapter index and view of one row click, with value equality and hashing over
 * all three fields.
 */
package com.lanravio.common.ui.journal.base;

import android.view.View;

import java.util.Objects;

public class ItemClick<Entity> {

    private Entity item;
    private int position;
    private View view;

    /**
     * Leaves view null, so two clicks built this way compare equal whenever item and position
     * match.
     */
    public ItemClick(Entity item, int position) {
        this.item = item;
        this.position = position;
    }

    public ItemClick(Entity item, int position, View view) {
        this.item = item;
        this.position = position;
        this.view = view;
    }

    public Entity getItem() {
        return item;
    }

    public void setItem(Entity item) {
        this.item = item;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // ItemClick.
        if (o == null || getClass() != o.getClass()) return false;
        ItemClick<?> itemClick = (ItemClick<?>) o;
        // The view takes part in equality, so the same item at the same index from two different
        // row views is unequal.
        return position == itemClick.position && Objects.equals(item, itemClick.item) &&
                Objects.equals(view, itemClick.view);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, position, view);
    }

    @Override
    public String toString() {
        return "ItemClick{" +
                "item=" + item +
                ", position=" + position +
                ", view=" + view +
                '}';
    }
}
