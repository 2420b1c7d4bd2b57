package com.lanravio.common.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.common.R;
import com.lanravio.common.utils.PictureUtils;

/**
 * Rows of the drawer menu. The arrays are parallel: title, SVG icon, SVG icon when the row is
 * the chosen one, unread counter (hidden when 0) and whether the item is unlocked. A locked row
 * is dimmed but still clickable, so the activity can tell why it does not open.
 */
public class MenuAdapter extends BaseAdapter {
    private static final float LOCKED_ALPHA = 0.4f;

    private final Activity activity;
    private final int layoutRes;
    private final Integer[] stringIds;
    private final Integer[] iconIds;
    private final Integer[] selectedIconIds;
    private final Integer[] counters;
    private final Boolean[] enabled;

    public MenuAdapter(Activity activity, int layoutRes, Integer[] stringIds, Integer[] iconIds,
                       Integer[] selectedIconIds, Integer[] counters, Boolean[] enabled) {
        this.activity = activity;
        this.layoutRes = layoutRes;
        this.stringIds = stringIds;
        this.iconIds = iconIds;
        this.selectedIconIds = selectedIconIds;
        this.counters = counters;
        this.enabled = enabled;
    }

    @Override
    public int getCount() {
        // stringIds sets the row count, so the other arrays must be at least as long or getView
        // throws for the extra rows.
        return stringIds.length;
    }

    @Override
    public Integer getItem(int position) {
        return stringIds[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id matches its row only while the arrays keep their order.
        return position;
    }

    /**
     * Whether the item at position is unlocked.
     */
    public boolean isItemEnabled(int position) {
        // A null entry counts as locked, as does anything other than TRUE.
        return Boolean.TRUE.equals(enabled[position]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one, and the counter and alpha below are
        // set again for the new position.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        TextView title = row.findViewById(R.id.menuTitle);
        ImageView icon = row.findViewById(R.id.menuIcon);
        TextView counter = row.findViewById(R.id.menuCounter);

        title.setText(stringIds[position]);
        // The chosen-row icon is passed before the plain one.
        icon.setImageDrawable(PictureUtils.createStateDrawableFromSvg(activity.getResources(),
                selectedIconIds[position], iconIds[position]));
        // A null counter counts as 0, so the badge hides instead of failing on unboxing.
        int count = counters[position] == null ? 0 : counters[position];
        counter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        counter.setText(String.valueOf(count));
        // Alpha is set on every bind so a recycled row that was dimmed for a locked item does not
        // stay dimmed.
        row.setAlpha(isItemEnabled(position) ? 1f : LOCKED_ALPHA);
        return row;
    }
}
