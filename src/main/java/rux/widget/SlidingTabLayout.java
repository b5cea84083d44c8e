package rux.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per page of a ViewPager, titled with the pages' titles. A tap on a tab shows its
 * page, and a bar under the tabs follows the pager while it is swiped. The selected tab is also
 * marked selected, so a tab layout can colour it through a selector.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the bar under the tab of each page.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * This and the custom tab view are read only in populateTabStrip, so they must be set before
     * setViewPager.
     */
    private boolean distributeEvenly;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Tabs narrower than the screen still fill it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Whether all tabs share the width equally instead of each taking its own width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Layout of one tab, and the id of the TextView in it that shows the page title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // A layoutResId of 0 keeps the default plain TextView tab.
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager must already have its adapter. Tabs are built once from its count, so a
        // changed page count needs another setViewPager.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // The inflated layout must contain a TextView with textViewId, or the setText
                // below fails.
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                // 16 dp in pixels, e.g. 32 px at density 2.
                int padding = (int) (16 * getResources().getDisplayMetrics().density);
                titleView.setPadding(padding, padding, padding, padding);
                tabView = titleView;
            }
            titleView.setText(adapter.getPageTitle(i));

            LinearLayout.LayoutParams params;
            if (distributeEvenly) {
                // Width 0 with weight 1 gives each tab an equal share of the row.
                params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // onPageSelected fires only on a change, so the tab of the pager's current page is
            // marked here.
            tabView.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tabView, params);
        }
        // Puts the bar under the current page before any scroll happens.
        tabStrip.moveIndicator(viewPager.getCurrentItem(), 0f);
    }

    /**
     * Scrolls the row so that the given tab, moved on by offset pixels, is at its left edge.
     */
    private void scrollToTab(int position, int offset) {
        View tabView = tabStrip.getChildAt(position);
        if (tabView != null) {
            // HorizontalScrollView clamps this to its scroll range, so the last tabs cannot be
            // scrolled past the end.
            scrollTo(tabView.getLeft() + offset, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.moveIndicator(position, positionOffset);
            View tabView = tabStrip.getChildAt(position);
            // Scrolls along with the swipe: halfway from a 200 px tab scrolls 100 px past its left
            // edge.
            scrollToTab(position, tabView != null ? (int) (positionOffset * tabView.getWidth()) : 0);
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            // Without a swipe (a tap or setCurrentItem) no onPageScrolled moves the bar.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.moveIndicator(position, 0f);
                scrollToTab(position, 0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected can tell a swipe from a tap or setCurrentItem.
            scrollState = state;
        }
    }

    /**
     * The tabs side by side, with the bar drawn under the selected one.
     */
    private static class TabStrip extends LinearLayout {

        /** Bar colour when no colorizer is set. */
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

        TabColorizer colorizer;
        private final Paint paint = new Paint();
        private final int thickness;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, and the bar would never be drawn.
            setWillNotDraw(false);
            // 3 dp in pixels, e.g. 6 px at density 2.
            thickness = (int) (3 * context.getResources().getDisplayMetrics().density);
        }

        /**
         * Puts the bar under the tab of position, moved by offset (0 to 1) towards the next tab.
         */
        void moveIndicator(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Null before any tabs exist or when the position is past the last tab.
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && next != null) {
                // Linear blend toward the next tab: offset 0.5 from a tab at 0–100 to one at
                // 100–300 gives 50–200.
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // The colour is asked of the page being swiped from, at every draw.
            paint.setColor(colorizer != null ? colorizer.getIndicatorColor(selectedPosition) : DEFAULT_INDICATOR_COLOR);
            // onDraw runs before the children draw, so a tab with a background drawn over this
            // strip hides the bar.
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
