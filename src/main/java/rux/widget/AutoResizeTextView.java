package rux.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that shrinks its text until it fits its bounds (and its maximum number of lines, if
 * one is set), but not below a minimum size. Each new text starts again from the original size.
 */
public class AutoResizeTextView extends TextView {

    /** Text size from the layout, in pixels: the largest size used. */
    private float maxTextSize;
    /** Smallest size used, in pixels. */
    private float minTextSize;
    /** Whether the size must be worked out again at the next layout. */
    private boolean needsResize = true;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once from the layout. resizeText's setTextSize calls never change it, so each new
        // text starts from this size again.
        maxTextSize = getTextSize();
        // Equal to the maximum until setMinTextSize is called, so by default the loop in
        // resizeText never shrinks anything.
        minTextSize = maxTextSize;
    }

    /**
     * Smallest text size in pixels that the text may shrink to.
     */
    public void setMinTextSize(float px) {
        minTextSize = px;
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (needsResize) {
            int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
            // A view with no room yet keeps needsResize set, so the size is worked out at the
            // first layout that has room.
            if (width > 0 && height > 0) {
                needsResize = false;
                resizeText(width, height);
            }
        }
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        float size = maxTextSize;
        if (text.length() > 0) {
            // A copy, so measuring trial sizes leaves the view's own paint alone.
            TextPaint paint = new TextPaint(getPaint());
            while (size > minTextSize && !fits(text, paint, size, width, height)) {
                // Steps of one pixel, clamped so the last try is exactly minTextSize. For example,
                // max 20.5 and min 12 try 20.5, 19.5 … 12.5, 12. At the minimum the loop stops
                // whether or not the text fits.
                size = Math.max(minTextSize, size - 1);
            }
        }
        // Setting the same size again would only request another layout.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        int maxLines = getMaxLines();
        // A negative maxLines means no line limit is set.
        return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
    }
}
