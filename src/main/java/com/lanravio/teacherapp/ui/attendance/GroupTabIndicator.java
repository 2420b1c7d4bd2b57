/*
 * A tab view showing a group's name with current and total counts, built by inflating
 * tab_indicator_group into itself. Every constructor calls initViews, which finds the three
 * TextViews that the setters write to. setCurrent and setTotal shrink the text for counts above 99
 * and adjust one padding edge.
 */
package com.lanravio.teacherapp.ui.attendance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.common.utils.AppUtils;
import com.lanravio.teacherapp.R;

public class GroupTabIndicator extends LinearLayout {
    private TextView tvCurrent;
    private TextView tvTotal;

    private TextView tvGroupName;

    public GroupTabIndicator(Context context) {
        super(context);
        initViews();
    }

    public GroupTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GroupTabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    protected void initViews() {
        // With this view passed as root, the layout is attached here and inflate returns this
        // view, so findViewById searches its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator_group, this);

        tvCurrent = (TextView) view.findViewById(R.id.current);
        tvTotal = (TextView) view.findViewById(R.id.total);
        tvGroupName = (TextView) view.findViewById(R.id.groupName);
    }

    public void setCurrent(int current) {
        // Counts above 99 get 14sp text and 15dp top padding instead of 20sp and 10dp. For
        // example, 120 takes the small style while 99 keeps the large one. The other padding edges
        // are kept.
        if (current > 99) {
            tvCurrent.setTextSize(14);
            tvCurrent.setPadding(tvCurrent.getPaddingLeft(), (int) AppUtils.dpToPx(15), tvCurrent.getPaddingRight(), tvCurrent.getPaddingBottom());
        } else {
            tvCurrent.setTextSize(20);
            tvCurrent.setPadding(tvCurrent.getPaddingLeft(), (int) AppUtils.dpToPx(10), tvCurrent.getPaddingRight(), tvCurrent.getPaddingBottom());
        }
        tvCurrent.setText(String.valueOf(current));
    }
    public void setTotal(int total) {
        // Same thresholds as setCurrent, but the padding change applies to the bottom edge.
        if (total > 99) {
            tvTotal.setTextSize(14);
            tvTotal.setPadding(tvTotal.getPaddingLeft(), tvTotal.getPaddingTop(), tvTotal.getPaddingRight(), (int) AppUtils.dpToPx(15));
        } else {
            tvTotal.setTextSize(20);
            tvTotal.setPadding(tvTotal.getPaddingLeft(), tvTotal.getPaddingTop(), tvTotal.getPaddingRight(), (int) AppUtils.dpToPx(10));
        }
        tvTotal.setText(String.valueOf(total));
    }
    public void setGroupName(String text) {
      tvGroupName.setText(text);
    }
}
