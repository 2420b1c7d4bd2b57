/*
 * Turns vertical scroll events into overridable hooks: reaching the end, scrolling up or down, and
 * needing more items before or after the visible range. Every hook does nothing by default. It
 * needs a LinearLayoutManager, since both checks cast to it.
 */
package com.lanravio.common.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnEndRecyclerListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // At the bottom, onScrollToEnd fires only for a non-empty adapter, but the near-top check
        // runs either way; a dy of 0 while more scrolling remains triggers nothing.
        if (!recyclerView.canScrollVertically(1)) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            boolean isEmpty = adapter == null || adapter.getItemCount() <= 0;
            if (!isEmpty) {
                onScrollToEnd();
            }
            checkIsFirstItem(recyclerView);
        } else {
            if (dy < 0) {
                checkIsFirstItem(recyclerView);
                onScrolledUp();
            } else if (dy > 0) {
                checkIsNeedLoadMore(recyclerView);
                onScrolledDown();
            }
        }
    }

    protected void onScrollToEnd() {
    }

    protected void onScrolledDown() {
    }

    protected void onScrolledUp() {
    }

    private void checkIsFirstItem(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        // Near the top means any of the first eleven positions; NO_POSITION is -1, so a list with
        // nothing visible also qualifies.
        if (firstVisibleItem <= 10) {
            onNeedLoadBefore();
        }
    }

    protected void onNeedLoadBefore() {
    }

    public void checkIsNeedLoadMore(RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstCompletelyVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

        if (firstCompletelyVisibleItem != RecyclerView.NO_POSITION && lastVisibleItem != RecyclerView.NO_POSITION) {
            // Asks for more when the items after the last visible one are no more than the visible
            // span; e.g. 100 items with positions 80 to 90 visible gives 10 ≤ 10.
            if (recyclerView.getAdapter().getItemCount() - lastVisibleItem <= (lastVisibleItem - firstCompletelyVisibleItem)) {
                onNeedLoadMore();
            }
        }
    }

    protected void onNeedLoadMore() {
    }
}
