/*
 * Draws one child's button on the picture-tagging screen, restyling it on each refresh from the
 * child's status, selection flag and photo consent. A present child (status 1) gets a bold,
 * coloured name. A selected child gets a tinted picture and a visible check mark. An unselected
 * child who is not present gets a desaturated, faded picture. A "pictures not allowed" label shows
 * unless the child's profile grants photo consent.
 */
package com.lanravio.teacherapp.ui.peopleselection.tagselection;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.lanravio.common.business.ChildHelper;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.ui.personselection.PersonSelectionButton;
import com.lanravio.teacherapp.R;

public class PersonTagSelectionButton extends PersonSelectionButton {


    public PersonTagSelectionButton(Context context) {
        super(context);
    }

    public PersonTagSelectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonTagSelectionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void refreshPerson() {
        Child p = (Child)person;
        // Clearing first matters because refreshPerson runs again on the same button; without it,
        // an earlier selection tint or desaturation would stay when no filter applies now.
        ivPersonPicture.clearColorFilter();
        // status 1: child is present
        if(ChildHelper.getStatus(p) == 1) {
            tvName.setTextColor(getResources().getColor(R.color.kindieblue));
            tvName.setTypeface(null, Typeface.BOLD);
        } else {
            tvName.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
            tvName.setTypeface(null, Typeface.NORMAL);
        }
        // The picture stays fully opaque unless the child is unselected and not present; then it
        // drops to 119 of 255, about 47% opacity.
        int alpha = 255;
        if(p.isSelected()) {
            ivPersonPicture.setColorFilter(getContext().getResources().getColor(R.color.selectedfilter));
            ivSelectionMark.setVisibility(VISIBLE);
        } else {
            if(ChildHelper.getStatus(p) != 1) {
                ColorMatrix matrix = new ColorMatrix();
                // A saturation of 0.7 keeps 70% of the colour, so the picture looks muted but not
                // grey.
                matrix.setSaturation(0.7f);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                ivPersonPicture.setColorFilter(filter);
                alpha = 119;
            }
            ivSelectionMark.setVisibility(GONE);
        }

        // A child with no profile counts as having no consent, so the label is shown.
        if(p.getChildProfile() != null && p.getChildProfile().isPhotoConsent()){
            tvPicturesNotAllowed.setVisibility(GONE);
        } else {
            tvPicturesNotAllowed.setVisibility(VISIBLE);
        }
        ivPersonPicture.setAlpha(alpha);


    }
}
