package com.lanravio.common.ui;

import android.widget.AbsListView;

/**
 * Scroll listener for list and grid views that reports when the first or the last item comes into
 * view, for paging.
 */
public class InfiniteListViewScrollListener implements AbsListView.OnScrollListener {

    private final EndListReachedListener listener;

    public InfiniteListViewScrollListener(EndListReachedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list reports nothing; the callers guard against repeated calls themselves.
        if (totalItemCount == 0 || listener == null) {
            return;
        }
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            listener.bottomReached();
        }
        if (firstVisibleItem == 0) {
            listener.topReached();
        }
    }

    public interface EndListReachedListener {
        void bottomReached();

        void topReached();
    }
}
