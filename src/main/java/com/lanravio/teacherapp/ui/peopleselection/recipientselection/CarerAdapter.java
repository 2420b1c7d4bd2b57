/*
 * Backs a multiple-choice ListView with a child's carers. setCarers swaps the list and refreshes
 * it. getView builds checkable rows and remembers the ListView it draws into. getSelected reads
 * that list's checked positions back into carers, so it returns an empty list until at least one
 * row has been drawn inside a ListView.
 */
package com.lanravio.teacherapp.ui.peopleselection.recipientselection;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.lanravio.common.pojo.ChildCarer;

import java.util.ArrayList;
import java.util.List;

/**
 * The carers of one child in a multiple-choice list; the checked rows are the selected carers.
 */
public class CarerAdapter extends BaseAdapter {

    private final Activity activity;
    private List<ChildCarer> carers = new ArrayList<>();
    private ListView listView;

    public CarerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setCarers(List<ChildCarer> carers) {
        // Null becomes an empty list, so getCount, getItem and getSelected never meet null.
        this.carers = carers != null ? carers : new ArrayList<ChildCarer>();
        notifyDataSetChanged();
    }

    /**
     * The carers whose rows are checked in the list this adapter is shown in.
     */
    public List<ChildCarer> getSelected() {
        List<ChildCarer> selected = new ArrayList<>();
        if (listView == null) {
            return selected;
        }
        // Checked positions index straight into carers, so a checked row 2 yields carers.get(2).
        // The array can be null when the list has no choice mode, which the loop guards against.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < carers.size(); i++) {
            if (checked != null && checked.get(i)) {
                selected.add(carers.get(i));
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return carers.size();
    }

    @Override
    public ChildCarer getItem(int position) {
        return carers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return carers.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the carers' own ids, taken from getItemId.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent is the only way this adapter learns its ListView, and getSelected depends on
        // it.
        if (parent instanceof ListView) {
            listView = (ListView) parent;
        }
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        row.setText(getItem(position).getName());
        return row;
    }
}
