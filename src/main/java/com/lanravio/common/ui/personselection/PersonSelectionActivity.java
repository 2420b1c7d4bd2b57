package com.lanravio.common.ui.personselection;

import com.lanravio.common.pojo.Person;
import com.lanravio.common.ui.LanraVioActivity;

/**
 * Host of the person grids: PeopleSelectionFragment hands every tap and long press on a person
 * button to its activity through these two callbacks.
 */
public abstract class PersonSelectionActivity extends LanraVioActivity {

    /**
     * Called for each tap with the person the touched button is tagged with.
     */
    public abstract void onPersonClick(Person person);

    public abstract void onPersonLongClick(Person person);
}
