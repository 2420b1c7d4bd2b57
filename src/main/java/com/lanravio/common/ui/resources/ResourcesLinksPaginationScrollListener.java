package com.lanravio.common.ui.resources;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page of resource links when the list is scrolled near its end, unless a page
 * is loading or the last page is already shown.
 */
public abstract class ResourcesLinksPaginationScrollListener extends RecyclerView.OnScrollListener {
    /**
     * How many rows before the end the next page is requested.
     */
    private static final int THRESHOLD = 5;
    private final LinearLayoutManager layoutManager;

    public ResourcesLinksPaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visible = layoutManager.getChildCount();
        int total = layoutManager.getItemCount();
        int first = layoutManager.findFirstVisibleItemPosition();
        // Only on downward scrolls, and not while the position is unknown (-1). Example: 20 rows,
        // first visible 8, 7 visible: 8 + 7 + 5 = 20 reaches 20, so more are loaded.
        if (!isLoading() && !isLastPage() && dy > 0 && first >= 0 && visible + first + THRESHOLD >= total) {
            loadMoreItems();
        }
    }

    protected abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
