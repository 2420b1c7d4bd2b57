/*
 * Wraps the caller's adapter so that each row is a FrameLayout holding the adapter's view over
 * buttons from the menu creator. A horizontal drag past the touch slop shifts that row's content
 * sideways, and release snaps it open or shut.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Stand-in for SwipeMenuListView of com.baoyz.swipemenulistview (no registry serves it): a
 * ListView whose rows, swiped in the set direction, slide aside to show the buttons the menu
 * creator put in that row's SwipeMenu; a tap on a button calls the item click listener with the
 * row position, the menu and the button index. Only the members the app calls.
 */
public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    public interface SwipeMenuCreator {
        void create(SwipeMenu menu);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = DIRECTION_LEFT;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    private RowLayout touchedRow;
    private RowLayout openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    /**
     * DIRECTION_LEFT (1) or DIRECTION_RIGHT (-1); any other value turns swiping off.
     */
    public void setSwipeDirection(int direction) {
        this.swipeDirection = direction;
        closeMenu();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void closeMenu() {
        if (openRow != null) {
            openRow.close();
            openRow = null;
        }
    }

    private boolean swipeEnabled() {
        return swipeDirection == DIRECTION_LEFT || swipeDirection == DIRECTION_RIGHT;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            touchedRow = child instanceof RowLayout ? (RowLayout) child : null;
            if (openRow != null && openRow != touchedRow) {
                closeMenu();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalSwipe(ev)) {
                    swiping = true;
                }
                if (swiping) {
                    touchedRow.drag(ev.getX() - downX, swipeDirection);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    if (touchedRow.settle()) {
                        openRow = touchedRow;
                    } else if (openRow == touchedRow) {
                        openRow = null;
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return swipeEnabled() && touchedRow != null && touchedRow.hasMenu()
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    /**
     * One row: the adapter's view above a line of menu buttons on the swipe side.
     */
    private class RowLayout extends FrameLayout {
        private final LinearLayout menuView;
        private View content;
        private int menuWidth;

        RowLayout(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            close();
        }

        void setMenu(final SwipeMenu menu, final int position) {
            menuView.removeAllViews();
            menuWidth = 0;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                menuView.addView(createItemView(item), new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
                final int index = i;
                // The menu closes here only when the listener returns true; in the library the
                // return value works the other way, with false closing the menu and true keeping
                // it open.
                menuView.getChildAt(i).setOnClickListener(v -> {
                    if (onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        closeMenu();
                    }
                });
            }
            ((LayoutParams) menuView.getLayoutParams()).gravity =
                    swipeDirection == DIRECTION_RIGHT ? Gravity.START : Gravity.END;
            menuView.setVisibility(INVISIBLE);
        }

        private View createItemView(SwipeMenuItem item) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setGravity(Gravity.CENTER);
            layout.setOrientation(LinearLayout.VERTICAL);
            if (item.getBackground() != null) {
                layout.setBackground(item.getBackground());
            }
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.getIcon());
                layout.addView(icon);
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                title.setTextColor(item.getTitleColor());
                layout.addView(title);
            }
            return layout;
        }

        boolean hasMenu() {
            return menuWidth > 0;
        }

        void drag(float dx, int direction) {
            float offset = direction == DIRECTION_LEFT ? Math.max(-menuWidth, Math.min(0, dx))
                    : Math.min(menuWidth, Math.max(0, dx));
            content.setTranslationX(offset);
            menuView.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        }

        /**
         * Opens the menu fully when dragged past half its width, else closes it. Returns whether
         * it is open.
         */
        boolean settle() {
            if (Math.abs(content.getTranslationX()) > menuWidth / 2f) {
                // Opening and closing jump straight to the end position, whereas the library
                // animates them with a scroller.
                content.setTranslationX(swipeDirection == DIRECTION_LEFT ? -menuWidth : menuWidth);
                menuView.setVisibility(VISIBLE);
                return true;
            }
            close();
            return false;
        }

        void close() {
            if (content != null) {
                content.setTranslationX(0);
            }
            menuView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Wraps the caller's adapter so each row gets its swipe menu.
     */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(getContext());
            row.setContent(adapter.getView(position, row.content, parent));
            SwipeMenu menu = new SwipeMenu(getContext(), adapter.getItemViewType(position));
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            row.setMenu(menu, position);
            if (row == openRow) {
                openRow = null;
            }
            return row;
        }
    }
}
