/*
 * A tab indicator that shows a text label. Every constructor inflates
 * tab_indicator_resource_squared into this LinearLayout through initViews, so tvResourceName is
 * ready before setResourceName is called.
 */
package com.lanravio.common.network.daily;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.common.R;

public class ResourceSquaredTab extends LinearLayout {

    private TextView tvResourceName;

    public ResourceSquaredTab(Context context) {
        super(context);
        initViews();
    }

    public ResourceSquaredTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ResourceSquaredTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View rootView = layoutInflater.inflate(R.layout.tab_indicator_resource_squared, this);
        // The view with id current in this layout must be a TextView, otherwise the cast throws
        // ClassCastException while the tab is being constructed.
        tvResourceName = (TextView) rootView.findViewById(R.id.current);
    }

    public void setResourceName(String tabName) {
        tvResourceName.setText(tabName);
    }
}
