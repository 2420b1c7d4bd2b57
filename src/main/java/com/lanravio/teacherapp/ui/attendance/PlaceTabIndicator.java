/*
 * Tab indicator that shows two labels side by side, a short current value (a count or a "+") and a
 * place name, both set from outside through the two setters.
 */
package com.lanravio.teacherapp.ui.attendance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.teacherapp.R;

public class PlaceTabIndicator extends LinearLayout {
    private TextView tvCurrent;
    private TextView tvPlaceName;

    public PlaceTabIndicator(Context context) {
        super(context);
        initViews();
    }

    public PlaceTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PlaceTabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with this view as root attaches the layout's content to the indicator; every
     * constructor calls this so the setters always have their text views.
     */
    protected void initViews(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator_place, this);
        tvCurrent = (TextView) view.findViewById(R.id.current);
        tvPlaceName = (TextView) view.findViewById(R.id.placeName);
    }

    public void setCurrent(String current) {
        tvCurrent.setText(current);
    }

    public void setPlaceName(String placeName) {
        tvPlaceName.setText(placeName);
    }

}
