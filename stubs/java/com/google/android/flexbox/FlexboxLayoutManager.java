// Stand-in for flexbox-layout (com.google.android.flexbox), written for this app, with only the members
// the app calls.
// It lays the items out in rows (FlexDirection.ROW), left to right, starting a new row when the next
// item does not fit, each row at the start or, with JustifyContent.CENTER, centred.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int flexDirection = FlexDirection.ROW;
    private int justifyContent = JustifyContent.FLEX_START;

    public FlexboxLayoutManager(Context context) {
    }

    /**
     * The direction is stored but ignored here, so items always go in rows, unlike the library.
     */
    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
    }

    /**
     * Every item is laid out at once and nothing scrolls. The library recycles off-screen items
     * and scrolls.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop(), rowWidth = 0;
        List<View> row = new ArrayList<>();
        for (int i = 0; i < state.getItemCount(); i++) {
            View v = recycler.getViewForPosition(i);
            addView(v);
            measureChildWithMargins(v, 0, 0);
            int w = outerWidth(v);
            if (!row.isEmpty() && rowWidth + w > width) {
                top += layoutRow(row, rowWidth, width, top);
                row.clear();
                rowWidth = 0;
            }
            row.add(v);
            rowWidth += w;
        }
        layoutRow(row, rowWidth, width, top);
    }

    private int outerWidth(View v) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return getDecoratedMeasuredWidth(v) + lp.leftMargin + lp.rightMargin;
    }

    /** Places one row at the given top and returns its height. */
    private int layoutRow(List<View> row, int rowWidth, int width, int top) {
        int x = getPaddingLeft() + (justifyContent == JustifyContent.CENTER ? (width - rowWidth) / 2 : 0);
        int height = 0;
        for (View v : row) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            int left = x + lp.leftMargin, t = top + lp.topMargin;
            layoutDecorated(v, left, t, left + getDecoratedMeasuredWidth(v), t + getDecoratedMeasuredHeight(v));
            x += outerWidth(v);
            height = Math.max(height, getDecoratedMeasuredHeight(v) + lp.topMargin + lp.bottomMargin);
        }
        return height;
    }
}
