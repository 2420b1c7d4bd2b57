package com.lanravio.common.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A button used in the app's layouts; the same class is used wherever the app's text style applies.
 */
public class ButtonCustom extends androidx.appcompat.widget.AppCompatButton {

    public ButtonCustom(Context context) {
        super(context);
    }

    public ButtonCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three View constructors let the layout inflater build it from XML, which uses the
     * two-argument one.
     */
    public ButtonCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
