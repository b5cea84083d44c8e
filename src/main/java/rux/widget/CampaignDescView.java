/*
 * Shows one campaign as a white card: an organisation logo stacked above a bold title and a
 * smaller description, all centred. The constructor builds the empty view tree once and keeps
 * references to the logo and the two text views. setCampaign must then be called to fill them from
 * the campaign object and to apply the colours and text sizes. Until that call the card has no
 * background and default text styling.
 */
package rux.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rux.bom.CampaignObject;
import rux.ws.WSHelper;

public class CampaignDescView extends LinearLayout {

	Activity activity;
	Object campaign;
	LinearLayout layout;
	ImageView logoView;
	TextView titleView;
	TextView textView;

	public CampaignDescView(Context context) {
		this(context, null);
	}

	public CampaignDescView(Context context, AttributeSet attrs) {
		super(context, attrs);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setWeightSum(1f);
        // One params object with 4-pixel margins on every side is shared by the logo and the text
        // block, so changing it changes both.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lparams.setMargins(4, 4, 4, 4);
        // org logo
        logoView = new ImageView(context);
        layout.addView(logoView, lparams);
        // camp title & desc
        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setGravity(Gravity.CENTER);
        layout.addView(bottomLayout, lparams);
        // add the layout.
        LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        vparams.setMargins(0, 4, 0, 4);
        addView(layout, vparams);
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        bottomLayout.addView(titleView, llparams);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        bottomLayout.addView(textView, llparams);
	}
	
	public void setCampaign(Activity activity, Object campaign) {
		this.activity = activity;
		this.campaign = campaign;
		// The logo is looked up through WSHelper by the campaign's organisation id, using the
		// activity as context, and the returned bitmap is set on the image view as is.
		Bitmap bitmap = WSHelper.getOrgLogo(activity, CampaignObject.getOrgId(campaign));
		logoView.setImageBitmap(bitmap);
		titleView.setText(CampaignObject.getName(campaign));
		textView.setText(CampaignObject.getDescription(campaign));
		layout.setBackgroundColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		textView.setTextColor(Color.BLACK);
	}
}
