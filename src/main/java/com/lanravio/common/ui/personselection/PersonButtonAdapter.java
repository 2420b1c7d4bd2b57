/*
 * Binds a list of Person objects to person tiles in a RecyclerView: each row is created as a
 * PersonSelectionButton and, on binding, given the person at that position. persons starts as an
 * empty list and is protected, so subclasses supply its contents.
 */
package com.lanravio.common.ui.personselection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of person buttons. Each button shows its person and is tagged with it, which is what
 * ChildTouchListener and PeopleSelectionFragment look for.
 */
public class PersonButtonAdapter extends RecyclerView.Adapter<PersonButtonAdapter.ItemViewHolder> {

    protected Context mContext;
    protected List<? extends Person> persons = new ArrayList<>();

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public PersonButtonAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(new PersonSelectionButton(mContext));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Person person = persons.get(position);
        // The check lets a subclass create other item views; the tag below is set on any item
        // view, so taps can still find the person.
        if (holder.itemView instanceof PersonSelectionButton) {
            ((PersonSelectionButton) holder.itemView).setPerson(person);
        }
        holder.itemView.setTag(person);
    }

    @Override
    public int getItemCount() {
        // A subclass that sets persons to null gets an empty grid instead of a crash.
        return persons == null ? 0 : persons.size();
    }
}
