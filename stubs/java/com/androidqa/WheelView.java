// Stand-in for the wheel widget (com.androidqa) the app carries but whose classes are missing,
// written for this app, with only the members the app calls. A vertical picker: the current item
// sits in the middle with its neighbours above and below; dragging moves the selection one item per
// row passed, and a tap on a neighbour selects it.
package com.androidqa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downY, lastY, offset;
    private boolean scrolling;

    public WheelView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public ArrayWheelAdapter<?> getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0)
            return;
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index == currentItem)
            return;
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners))
            l.onChanged(this, old, index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private float itemHeight() {
        return (adapter != null ? adapter.textSize : 48) * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (itemHeight() * Math.max(visibleItems, 1));
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float ih = itemHeight(), centerY = getHeight() / 2f;
        paint.setColor(0x22000000);
        canvas.drawRect(0, centerY - ih / 2, getWidth(), centerY + ih / 2, paint);
        if (adapter == null)
            return;
        paint.setTextSize(adapter.textSize);
        int rows = (int) (centerY / ih) + 1;
        for (int i = -rows; i <= rows; i++) {
            CharSequence text = adapter.getItemText(currentItem + i);
            if (text == null)
                continue;
            float y = centerY + i * ih + offset;
            paint.setColor(adapter.getTextColor());
            paint.setAlpha(i == 0 ? 255 : 110);
            canvas.drawText(text.toString(), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null)
            return false;
        float ih = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners)
                        l.onScrollingStarted(this);
                }
                if (scrolling) {
                    offset += event.getY() - lastY;
                    while (offset > ih / 2 && currentItem > 0) {
                        offset -= ih;
                        setCurrentItem(currentItem - 1);
                    }
                    while (offset < -ih / 2 && currentItem < adapter.getItemsCount() - 1) {
                        offset += ih;
                        setCurrentItem(currentItem + 1);
                    }
                    offset = Math.max(-ih / 2, Math.min(offset, ih / 2));
                    invalidate();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners)
                        l.onScrollingFinished(this);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setCurrentItem(currentItem + Math.round((event.getY() - getHeight() / 2f) / ih));
                }
                invalidate();
                break;
        }
        return true;
    }
}
