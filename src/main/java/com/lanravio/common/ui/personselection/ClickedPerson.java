/*
 * A LinearLayout base for person buttons that records whether its image was touched; each
 * constructor calls the subclass's initViews, and the tap handlers later clear the flag through
 * setTouched.
 */
package com.lanravio.common.ui.personselection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class ClickedPerson extends LinearLayout {
    private boolean isTouched;

    public ClickedPerson(Context context) {
        super(context);
        initViews();
    }

    public ClickedPerson(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ClickedPerson(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected abstract void initViews();

    /**
     * The listener sets the flag and returns true, which consumes the touch, so the image's own
     * click handling does not run.
     */
    protected void setTouchListener(ImageView image) {
        image.setOnTouchListener((v, event) -> {
            isTouched = true;
            return true;
        });
    }

    public boolean isTouched() {
        return isTouched;
    }

    public void setTouched(boolean touched) {
        isTouched = touched;
    }
}
