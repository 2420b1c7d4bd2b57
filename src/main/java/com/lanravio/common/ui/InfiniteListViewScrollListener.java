package com.lanravio.common.ui;

import android.widget.AbsListView;

/**
 * Tells its listener when a list is scrolled to its first or last item.
 */
public class InfiniteListViewScrollListener implements AbsListView.OnScrollListener {

    public interface EndListReachedListener {
        void bottomReached();

        void topReached();
    }

    private final EndListReachedListener listener;
    /**
     * -1 matches no real callback, so the first one is always checked.
     */
    private int lastFirstVisible = -1;
    private int lastTotal = -1;
    private int lastVisible = -1;

    public InfiniteListViewScrollListener(EndListReachedListener listener) {
        this.listener = listener;
    }

    /**
     * Only scroll positions matter; state changes are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list reports neither end.
        if (totalItemCount == 0 || listener == null) {
            return;
        }
        // Each end is reported once per position and item count, not on every scroll callback.
        if (firstVisibleItem == lastFirstVisible && totalItemCount == lastTotal
                && visibleItemCount == lastVisible) {
            return;
        }
        lastFirstVisible = firstVisibleItem;
        lastTotal = totalItemCount;
        lastVisible = visibleItemCount;
        // The bottom is checked first, so a list that fits on one screen reports the bottom, never
        // the top.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            listener.bottomReached();
        } else if (firstVisibleItem == 0) {
            listener.topReached();
        }
    }
}
