/*
 * Makes clickable text spans look like plain text, with no underline and black text on a white
 * background. Subclasses supply onClick.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.custom;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class MyClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        ds.setColor(Color.BLACK);
        ds.bgColor = Color.WHITE;
    }
}
