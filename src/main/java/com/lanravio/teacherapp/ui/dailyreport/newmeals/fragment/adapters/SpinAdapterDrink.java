/*
 * ArrayAdapter over a fixed DrinkRes array. It labels both the closed spinner and its drop-down
 * rows with each drink's name instead of the item's toString().
 */
package com.lanravio.teacherapp.ui.dailyreport.newmeals.fragment.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.DrinkRes;

/**
 * Spinner adapter showing each item's Name; the item id is its position, which
 * the spinners use as a list index.
 */
public class SpinAdapterDrink extends ArrayAdapter<DrinkRes> {

    public SpinAdapterDrink(Context context, int resource, DrinkRes[] values) {
        super(context, resource, values);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast relies on resource being a plain TextView layout, which ArrayAdapter built
        // without a field id expects anyway.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(getItem(position).getName());
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Drop-down rows get the same name label; without this override they would show
        // toString().
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(getItem(position).getName());
        return label;
    }
}
