/*
 * A horizontal row holding a label and, once setButton is called, a compound button placed before
 * it. setBackground(int) records the colour that decides whether onDraw paints a 3-pixel white
 * frame, and onDraw runs only after setFramed(true). On touch up the background is reset and
 * onDrill's result is returned, so a subclass overrides onDrill to act on a tap.
 */
package rux.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import rux.app.R;

public class PickListButton extends LinearLayout {

    CompoundButton butn;
    TextView textView;
    int bgColor;

    public PickListButton(Context context) {
        this(context, null);
    }

    public PickListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setWeightSum(1f);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lparams.setMargins(4, 4, 4, 4);
        textView = new TextView(context);
        addView(textView, lparams);
    }

    /**
     * The button goes before the label, with the label's layout params.
     */
    public void setButton(CompoundButton butn) {
    	this.butn = butn;
    	// Each call inserts another view at index 0 and keeps only the latest in butn. Because the
    	// label's params object is shared, later changes to it affect both views.
    	addView(butn, 0, textView.getLayoutParams());
    }
    
    public void setText(String text) {
        textView.setText(text);
    }

    public void setFramed(boolean framed) {
        if (framed)
            setWillNotDraw(false);
    }
    
    public void setBackground(int color) {
        bgColor = color;
    	super.setBackgroundColor(color);
    	if (bgColor == Color.WHITE) {
    		textView.setTextColor(Color.BLACK);
    	}
    }
    
    public void setTextColor(int color) {
    	textView.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        if (bgColor != Color.WHITE) {
	        Rect rect = new Rect();
	        Paint paint = new Paint();
	        paint.setStyle(Style.STROKE);
	        paint.setColor(Color.WHITE);
	        paint.setStrokeWidth(3.0f);
	        getLocalVisibleRect(rect);
	        canvas.drawRect(rect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean rc = true;
    	if (event.getAction()==MotionEvent.ACTION_DOWN) {
    		// The platform's indeterminate progress drawable serves as the pressed look, and
    		// returning true keeps the rest of the gesture coming here.
    		setBackgroundResource(android.R.drawable.progress_indeterminate_horizontal);
    	} else if (event.getAction()==MotionEvent.ACTION_UP) {
    		rc = onDrill();
            super.setBackgroundColor(Color.WHITE);
            super.setBackgroundDrawable(getResources().getDrawable(R.drawable.black));
    	} else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
            // Unlike ACTION_UP, a cancelled touch ends on a plain white background rather than the
            // black drawable.
            super.setBackgroundColor(Color.WHITE);
            rc = super.onTouchEvent(event);
    	} else rc = super.onTouchEvent(event);
    	return rc;
    }

    protected boolean onDrill() {
    	return false;
    }
}
