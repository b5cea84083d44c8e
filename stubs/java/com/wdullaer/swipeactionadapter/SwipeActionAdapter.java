// Stand-in for SwipeActionAdapter (com.wdullaer.swipeactionadapter), written for this app, with only
// the members the app calls. A list adapter that shows the wrapped adapter's rows; dragging a row to
// the left (a third of the width: normal, two thirds: far) uncovers the background layout added for
// that direction, and on release the listener gets onSwipe if it has an action for it.
package com.wdullaer.swipeactionadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.EnumMap;
import java.util.Map;

public class SwipeActionAdapter extends BaseAdapter implements View.OnTouchListener {

    public interface SwipeActionListener {
        boolean hasActions(int position, SwipeDirection direction);

        /**
         * This stub never calls shouldDismiss. The library asks it after a swipe to decide whether
         * the row is dismissed with an animation.
         */
        boolean shouldDismiss(int position, SwipeDirection direction);

        void onSwipe(int[] position, SwipeDirection[] direction);
    }

    private final BaseAdapter adapter;
    private final Map<SwipeDirection, Integer> backgrounds = new EnumMap<>(SwipeDirection.class);
    private SwipeActionListener listener;
    private ListView listView;
    private Row row;
    private int position, touchSlop;
    private float downX, downY;
    private boolean swiping;
    private SwipeDirection direction;

    public SwipeActionAdapter(BaseAdapter adapter) {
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

    public SwipeActionAdapter setListView(ListView listView) {
        this.listView = listView;
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        listView.setOnTouchListener(this);
        return this;
    }

    public SwipeActionAdapter addBackground(SwipeDirection direction, int layout) {
        backgrounds.put(direction, layout);
        return this;
    }

    public SwipeActionAdapter setSwipeActionListener(SwipeActionListener listener) {
        this.listener = listener;
        return this;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Row r = convertView instanceof Row ? (Row) convertView : new Row(parent.getContext());
        View content = adapter.getView(position, r.content, parent);
        if (content != r.content) {
            if (r.content != null)
                r.removeView(r.content);
            r.content = content;
            r.addView(content);
        }
        return r;
    }

    /** One list row: the swipe background under the wrapped adapter's view. */
    private static class Row extends FrameLayout {
        final FrameLayout background;
        View content;

        Row(Context context) {
            super(context);
            background = new FrameLayout(context);
            addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                position = listView.pointToPosition((int) downX, (int) downY);
                View child = position < 0 ? null : listView.getChildAt(position - listView.getFirstVisiblePosition());
                row = child instanceof Row ? (Row) child : null;
                swiping = false;
                direction = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (row == null)
                    return false;
                float dx = event.getX() - downX;
                // Only leftward drags start a swipe here. The library also tracks rightward
                // swipes, in right-hand directions that this stub's SwipeDirection lacks.
                if (!swiping && -dx > touchSlop && -dx > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (!swiping)
                    return false;
                SwipeDirection d = -dx > row.getWidth() * 2 / 3f ? SwipeDirection.DIRECTION_FAR_LEFT
                        : -dx > row.getWidth() / 3f ? SwipeDirection.DIRECTION_NORMAL_LEFT : null;
                if (d != direction) {
                    direction = d;
                    row.background.removeAllViews();
                    if (d != null && backgrounds.containsKey(d) && listener.hasActions(position, d))
                        LayoutInflater.from(row.getContext()).inflate(backgrounds.get(d), row.background, true);
                }
                row.content.setTranslationX(Math.min(0, dx));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping)
                    return false;
                row.content.setTranslationX(0);
                row.background.removeAllViews();
                swiping = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && direction != null && listener.hasActions(position, direction)) {
                    listener.onSwipe(new int[]{position}, new SwipeDirection[]{direction});
                }
                return true;
        }
        return false;
    }
}
