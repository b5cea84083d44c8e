package rux.bom.val;

import android.view.Gravity;
import android.view.View;
import android.widget.DigitalClock;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * This class is used to implement the timing type of validation point
 *
 */
public class TimingVal extends ValidationPointGUI
{
	TextView timePoint;// TextView variable for the point button
	LinearLayout child;// Linear layout variable for adding two linear layout
	LinearLayout leftLayout;// It holds the validation point label
	LinearLayout rightLayout;// It holds the clock holder
	LinearLayout textholder;
	TextView valText;// TextView variable for the name of question
	LinearLayout.LayoutParams paramsTextholder;
	LinearLayout.LayoutParams parms;// Layout parameter variable
	String qtnRef;
	DigitalClock dc;
	Calendar c;
	String hint;
	int width;

	/*
	 * Function to create the timing point in the validation screen
	 */
	public void addValPoint(FrameLayout parent, String qtnRef, String hint)
	{
		this.qtnRef = qtnRef;
		this.hint = hint;
		timePoint = new TextView(parent.getContext());
		timePoint.setGravity(Gravity.CENTER);
		valText = new TextView(parent.getContext()); // Initialization of the textview
		dc = new DigitalClock(parent.getContext());
		dc.setVisibility(View.INVISIBLE);
		// Linear layout variable for holding the sub views
		LinearLayout.LayoutParams childParms;
		child = new LinearLayout(parent.getContext()); 
		// Initialization of the main linear layout
		leftLayout = new LinearLayout(parent.getContext());
		textholder = new LinearLayout(parent.getContext());
		rightLayout = new LinearLayout(parent.getContext());
		child.setOrientation(LinearLayout.VERTICAL); // Setting the orientation to vertical
		child.setWeightSum(2.0f);
		// Defining the layout parameters
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		// Setting the gravity and visibility
		valText.setGravity(Gravity.CENTER);
		valText.setVisibility(View.INVISIBLE);
		// Adding the textview to the respective main linear layout
		leftLayout.addView(valText, params);
		dc.setGravity(Gravity.RIGHT);
		textholder.addView(dc);
		textholder.setGravity(Gravity.CENTER);
		paramsTextholder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
		// The clock holder is centred and takes half of rightLayout's width by weight.
		paramsTextholder.gravity = Gravity.CENTER;
		rightLayout.addView(textholder, paramsTextholder);
		parms  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		
		// Adding the left and right layouts to child linear layout
		child.addView(leftLayout, parms);
		child.addView(rightLayout, parms);
		// Read before layout, so this is 0 at this point.
		width = textholder.getWidth();
		childParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		childParms.setMargins(0, 10, 0, 0);
		parent.addView(child, childParms);
	}

	public void hideTimer()
	{
		dc.setVisibility(View.INVISIBLE);
	}
	/*
	 * Function called to save the point
	 */
	public String capture() {
		// Builds a 12-hour "hh:mm:ss" string from the current time.
		String hour, minute, second; // Variables for saving the values from timer
		c = Calendar.getInstance(); // Getting the calendar instance
		int AM_OR_PM = c.get(Calendar.AM_PM); // Getting the value of time is AM or PM
		String firstDigit = "0";

		// For PM, 12 is subtracted, so 15:07 gives 3; 12 noon gives 0.
		if(AM_OR_PM == Calendar.PM)
			hour = String.valueOf(c.getTime().getHours() - 12);
		else
			hour = String.valueOf(c.getTime().getHours());
		minute = String.valueOf(c.getTime().getMinutes());
		second = String.valueOf(c.getTime().getSeconds());
		
		hidePoint();
		
		// Single digits get a leading zero, e.g. "Q1=>03:07:09".
		return qtnRef+"=>"+((hour.length() == 1)?(firstDigit+hour):hour)+":"+
												((minute.length() == 1)?(firstDigit+minute):minute)+":"+
												((second.length() == 1)?(firstDigit+second):second);
	}

	/*
	 * Function called for start validating
	 */
	public void start() {	
		dc.setVisibility(View.VISIBLE);
	}

	/*
	 * Function for reset the clock holder
	 */
	public void reset() {
		// Rebuilds the clock holder in the same nesting as addValPoint and leaves the clock
		// hidden.
		textholder.removeAllViews();
		rightLayout.removeAllViews();
		textholder.addView(dc);
		hideTimer();
		rightLayout.addView(textholder, paramsTextholder);
	}

	/*
	 * Function for setting the questions in text view
	 */
	public void setText(String txt) {
		valText.setText(txt);		
	}

	/*
	 * Function used to show the question in text view
	 */
	public void activateLabel()
	{
		valText.setVisibility(View.VISIBLE);		
	}
	
	public void hidePoint() {
		dc.setVisibility(View.INVISIBLE);
	}

	/*
	 * Function used to Hide the question in text view
	 */
	public void hideLabel() {
		valText.setVisibility(View.INVISIBLE);	
	}
	/*
	 * Function to remove the point button
	 */
	public void removeCapturedpoint()
	{
		// timePoint is never added to textholder in this class, so this removes nothing added
		// here.
		textholder.removeView(timePoint);
	}

	/*
	 * Function used to get the hint 
	 */
	public String getHint() {
		return hint;
	}
}
