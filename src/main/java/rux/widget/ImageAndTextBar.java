/*
 * A horizontal, tappable row holding an icon and a black label, sized as fractions of the screen
 * height kept in Global. setBackground(int) records the colour that decides whether onDraw draws a
 * 3-pixel white frame, and setFramed(true) must be called for onDraw to run at all. Touches swap
 * the background to a pressed drawable on down and back on up or cancel. On up, onDrill is called
 * so a subclass can act on the tap and choose the return value.
 */
package rux.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rux.app.R;
import rux.misc.Global;

public class ImageAndTextBar extends LinearLayout {

    ImageView imageView;
    TextView textView;
    int bgColor;

    public ImageAndTextBar(Context context) {
        this(context, null);
    }

    public ImageAndTextBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setWeightSum(1f);

        // Every size below scales with Global.SCREEN_HEIGHT. For a height of 1280 the icon cell is
        // 200 by 256 with 4-pixel margins and 20-pixel left padding, and the text cell is 474 wide
        // ((int)(1280/2.7)) with 8 left and 100 right padding.
        LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams((int)(Global.SCREEN_HEIGHT/6.4), Global.SCREEN_HEIGHT/5);
        iparams.setMargins(Global.SCREEN_HEIGHT/320, Global.SCREEN_HEIGHT/320, Global.SCREEN_HEIGHT/320, Global.SCREEN_HEIGHT/320);
        imageView = new ImageView(context);
        imageView.setPadding(Global.SCREEN_HEIGHT/64, 0, 0, 0);
        addView(imageView, iparams);

        LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams((int)(Global.SCREEN_HEIGHT/2.7), Global.SCREEN_HEIGHT/5);
        tparams.setMargins(Global.SCREEN_HEIGHT/320, Global.SCREEN_HEIGHT/320, Global.SCREEN_HEIGHT/320, Global.SCREEN_HEIGHT/320);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(Global.SCREEN_HEIGHT/160, 0, (int)(Global.SCREEN_HEIGHT/12.8), 0);
        addView(textView, tparams);
    }

    public void setImage(int drawable) {
        // Resource id 0 is treated as no image, leaving the current one in place.
        if (drawable != 0) {
            imageView.setImageResource(drawable);
        }
    }
    
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
    
    public void setText(String text) {
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
    }

    public void setFramed(boolean framed) {
        // A LinearLayout skips onDraw by default; clearing that flag lets the frame be painted,
        // while false leaves the flag unchanged.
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
        // bgColor starts at 0 and is changed only by setBackground(int), so a bar that is never
        // given white is framed.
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
    	// Returning true for ACTION_DOWN keeps the later events of the gesture, including
    	// ACTION_UP, coming to this view.
    	if (event.getAction()==MotionEvent.ACTION_DOWN) {
    		try {
    			// setBackground(Drawable) is missing on older platforms, so the NoSuchMethodError
    			// falls back to setBackgroundResource; neither path changes bgColor.
    			setBackground(getResources().getDrawable(R.drawable.brown));
    		} catch (NoSuchMethodError e) {
    			setBackgroundResource(R.drawable.brown);
    		}
    	} else if (event.getAction()==MotionEvent.ACTION_UP) {
    		rc = onDrill();
            super.setBackgroundColor(Color.WHITE);
            try {
                setBackground(getResources().getDrawable(R.drawable.black));
            } catch (NoSuchMethodError e) {
                setBackgroundResource(R.drawable.black);
            }
    	} else if (event.getAction()==MotionEvent.ACTION_CANCEL) {
            super.setBackgroundColor(Color.WHITE);
            try {
                setBackground(getResources().getDrawable(R.drawable.black));
            } catch (NoSuchMethodError e) {
                setBackgroundResource(R.drawable.black);
            }
            rc = super.onTouchEvent(event);
    	} else rc = super.onTouchEvent(event);
    	return rc;
    }

    protected boolean onDrill() {
    	return false;
    }
}
