package rux.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view whose text is turned a quarter turn and reads from bottom to top: it is measured with
 * width and height swapped, and its canvas is rotated when drawing.
 */
public class VerticalTextView extends TextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with the specs swapped, so the text is laid out as if horizontal. The sizes are
        // then swapped back for the view.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // Set here because the layout is drawn directly below, not through TextView's own onDraw.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        canvas.save();
        // The unrotated text box is height wide and width high; its top left goes to the bottom
        // left of the view.
        canvas.translate(0, getHeight());
        // A quarter turn anticlockwise, so the text reads from bottom to top.
        canvas.rotate(-90);
        // The padding applies in the rotated frame, along the text's own axes.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }
}
