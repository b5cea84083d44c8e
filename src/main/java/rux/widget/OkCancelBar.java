/*
 * A horizontal bar of two captioned icon buttons whose clicks are forwarded to the abstract onOk
 * and onCancel, which a subclass must supply. Captions come from MLHelper under the keys "ok" and
 * "cancel" and can be replaced later through setLabels.
 */
package rux.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import rux.app.R;
import rux.bom.MLHelper;

@SuppressWarnings("deprecation")
public abstract class OkCancelBar extends LinearLayout {

    Button okButn;
    Button cancelButn;

    public OkCancelBar(Context context) {
        this(context, null);
    }

    public OkCancelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setWeightSum(1f);
        // ok
        okButn = new Button(context);
        okButn.setText(MLHelper.get("ok"));
        setButnImage(this, okButn, R.drawable.confirm);
        // Added with default params, so each button wraps its content and the two sit centred side
        // by side.
        addView(okButn);
        okButn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
                onOk();
        	}
        });
        // cancel
        cancelButn = new Button(context);
        cancelButn.setText(MLHelper.get("cancel"));
        setButnImage(this, cancelButn, R.drawable.cancel);
        addView(cancelButn);
        cancelButn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancel();
            }
        });
    }

    protected abstract void onOk();
    protected abstract void onCancel();

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so they are fixed first at 32 by
     * 32 pixels regardless of screen density; the image sits left of the caption.
     */
    public static void setButnImage(LinearLayout layout, Button butn, int drawableId) {
        Drawable img = layout.getResources().getDrawable(drawableId);
    	img.setBounds(0, 0, 32, 32);
        butn.setCompoundDrawables(img, null, null, null);
    }
    
    public void setLabels(String ok, String cancel) {
        // A null argument keeps that button's current caption.
        if (ok != null)
            okButn.setText(ok);
        if (cancel != null)
        	cancelButn.setText(cancel);
    }

}
