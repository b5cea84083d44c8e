package rux.widget;

import android.widget.AbsListView;

/**
 * Scroll listener of a list that loads its data page by page: when the last rows come near, it asks
 * for the next page, once, and waits until the list has grown before asking again.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    /** Rows left below the visible ones when the next page is asked for. */
    private int visibleThreshold = 5;
    /** Pages in the list so far. */
    private int currentPage = 0;
    /** Row count when the last page arrived. */
    private int previousTotalItemCount = 0;
    /** Whether a page is being loaded. */
    private boolean loading = true;

    public EndlessScrollListener() {
    }

    /**
     * Loads the given page (1 is the first one that arrived without asking).
     *
     * @return whether more data is being loaded
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shorter list was reloaded from the start.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                // An emptied list waits for its first rows again, which become page 1 without
                // asking.
                loading = true;
            }
        }
        // The page being loaded has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        // For example, rows 0–9 visible out of 15 gives 0 + 10 + 5 >= 15, so page 2 is asked for.
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            // If this returns false, loading stays false and the next scroll call asks again.
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
