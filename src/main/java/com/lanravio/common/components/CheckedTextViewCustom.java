package com.lanravio.common.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A checked text view used in the app's layouts; the same class is used wherever the app's text style applies.
 */
public class CheckedTextViewCustom extends androidx.appcompat.widget.AppCompatCheckedTextView {

    public CheckedTextViewCustom(Context context) {
        super(context);
    }

    public CheckedTextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three View constructors let the layout inflater build this view from XML, which uses the
     * two-argument one.
     */
    public CheckedTextViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
