/*
 * Value object for one row tap: the entity, the adapter position at tap time and the tapped view.
 * BaseListAdapter builds it with the three-argument constructor, and a holder can be attached
 * afterwards.
 */
package com.lanravio.common.ui.base;

import android.view.View;

import java.util.Objects;

public class ItemClick<Entity> {
    private Entity item;
    private int position;
    private View view;
    /**
     * Set only through setHolder, and left out of equals, hashCode and toString.
     */
    private BaseViewHolder holder;


    /**
     * The view stays null with this constructor.
     */
    public ItemClick(Entity e, int pos) {
        this.item = e;
        this.position = pos;
    }

    public ItemClick(Entity e, int pos, View view) {
        this.item = e;
        this.position = pos;
        this.view = view;
    }


    public BaseViewHolder getHolder() {
        return holder;
    }

    public void setHolder(BaseViewHolder holder) {
        this.holder = holder;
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
        // Two taps are equal when position, item and view all match, and Objects.equals lets item
        // or view be null.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemClick<?> itemClick = (ItemClick<?>) o;
        return position == itemClick.position && Objects.equals(item, itemClick.item) && Objects.equals(view, itemClick.view);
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
