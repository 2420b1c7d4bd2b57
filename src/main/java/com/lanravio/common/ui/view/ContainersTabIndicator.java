/*
 * Draws a tab's label as centred, padded text whose colour follows its selected state: black when
 * not selected, kindieblue when selected.
 */
package com.lanravio.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lanravio.common.R;

/**
 * The label of a tab; the selected tab's label is drawn in the app colour.
 */
public class ContainersTabIndicator extends AppCompatTextView {

    public ContainersTabIndicator(Context context) {
        this(context, null);
    }

    public ContainersTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // 10 dp converted to pixels and rounded: density 1.5 gives 15 px, density 2.625 gives 26
        // px.
        int padding = Math.round(10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setTextColor(ContextCompat.getColor(context, android.R.color.black));
    }

    @Override
    public void setSelected(boolean selected) {
        // The colour is reset on every call, so it matches the state just set.
        super.setSelected(selected);
        setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.kindieblue : android.R.color.black));
    }
}
