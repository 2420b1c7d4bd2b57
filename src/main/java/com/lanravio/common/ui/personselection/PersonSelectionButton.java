/*
 * Shows one Person as a tile with a round picture, list name, selection mark and a notice view.
 * setPerson stores the person, tags the tile, sets name and picture and ends with refreshPerson,
 * the hook where the tile's state is drawn. The base version shows the mark only for a selected
 * person and always hides the notice. The fields are protected so that subclasses can change them
 * in their own refreshPerson.
 */
package com.lanravio.common.ui.personselection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanravio.common.R;
import com.lanravio.common.pojo.Person;
import com.lanravio.common.utils.GlideUtils;

/**
 * A person tile: round picture, name, a selection mark and a "no pictures allowed" notice.
 * Subclasses decide how the state of their person is drawn in refreshPerson.
 */
public class PersonSelectionButton extends ClickedPerson {

    protected Person person;
    protected ImageView ivPersonPicture;
    protected TextView tvName;
    protected View ivSelectionMark;
    protected View tvPicturesNotAllowed;

    public PersonSelectionButton(Context context) {
        super(context);
    }

    public PersonSelectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonSelectionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        // The layout is attached to this view; the four ids looked up below must exist in it.
        LayoutInflater.from(getContext()).inflate(R.layout.button_person_selection, this, true);
        ivPersonPicture = (ImageView) findViewById(R.id.personPicture);
        tvName = (TextView) findViewById(R.id.personName);
        ivSelectionMark = findViewById(R.id.selectionMark);
        TextView picturesNotAllowed = (TextView) findViewById(R.id.picturesNotAllowed);
        // The notice text is set once here; refreshPerson only toggles its visibility.
        picturesNotAllowed.setText(R.string.pictures_not_allowed);
        tvPicturesNotAllowed = picturesNotAllowed;
        // Touches on the picture go to the listener that ClickedPerson installs.
        setTouchListener(ivPersonPicture);
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
        setTag(person);
        tvName.setText(person.getListName());
        if (person.getProfilePictureUrl() != null) {
            Glide.with(getContext()).load(person.getProfilePictureUrl()).bitmapTransform(GlideUtils.roundTransformation).into(ivPersonPicture);
        } else {
            // Clearing cancels a load still running for a previous person, so a recycled tile ends
            // with no picture.
            Glide.clear(ivPersonPicture);
            ivPersonPicture.setImageDrawable(null);
        }
        refreshPerson();
    }

    /**
     * Shows whether the person is selected; subclasses add their own states.
     */
    protected void refreshPerson() {
        ivSelectionMark.setVisibility(person.isSelected() ? VISIBLE : GONE);
        tvPicturesNotAllowed.setVisibility(GONE);
    }
}
