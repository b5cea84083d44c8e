package rux.bom.val;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import rux.app.R;
import rux.misc.Global;
import rux.misc.Util;

/**
 * This class is used to implement the numeric type of validation point
 *
 */
public class NumberVal extends ValidationPointGUI
{
	EditText numberValText; //Number text field variable name
	TextView valText; //Text view variable for the name of question
	TextView filler;
	LinearLayout child; // Linear layout variable for adding two linear layout
	LinearLayout leftLayout; // It holds the validation point label
	LinearLayout rightLayout; // It holds the text field and filler
	LinearLayout.LayoutParams paramsTextholder;
	FrameLayout parent; // Parent frameLayout variable used for adding the range of views
	LinearLayout.LayoutParams parms;
	String qtnRef;
	String hint;

	/*
	 * Function to create the numeric point in the validation screen
	 */
	public void addNumberValPoint(FrameLayout parent, String qtnRef, String hint)
	{
		this.parent = parent;
		this.qtnRef = qtnRef;
		this.hint = hint;
		// Linear layout variable for holding the sub views
		LinearLayout.LayoutParams childParms;
		valText = new TextView(parent.getContext()); // Initialization of the textview
		child = new LinearLayout(parent.getContext()); 
		numberValText = new EditText(parent.getContext()); // Initialization of the edit text
		child = new LinearLayout(parent.getContext());
		filler = new TextView(parent.getContext());
		// Initialization of the main linear layout
		leftLayout = new LinearLayout(parent.getContext());
		rightLayout = new LinearLayout(parent.getContext());
		rightLayout.setWeightSum(1.0f);
		child.setOrientation(LinearLayout.HORIZONTAL); // Setting the orientation to horizontal
		child.setWeightSum(2.0f);
		// Defining the layout parameters
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// Setting the gravity and text size
		valText.setGravity(Gravity.CENTER);
		// Text size scales with screen height, e.g. 1280 px high gives 20.
		valText.setTextSize(Global.SCREEN_HEIGHT/64);

		// Adding the textview to the respective main linear layout
		leftLayout.addView(valText, params);
		// Defining the layout parameters 
		paramsTextholder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 25, 0.3f);
		
		numberValText.setGravity(Gravity.CENTER_HORIZONTAL);
		numberValText.setBackgroundDrawable(parent.getContext().getResources().getDrawable(R.drawable.textboxroundedcornder));
		numberValText.setTextSize(Global.SCREEN_HEIGHT/64);
		numberValText.setPadding(0, 0, 0, 0);
		// The field stays disabled until start() enables it, so it can't be edited early.
		numberValText.setEnabled(false);
		rightLayout.addView(numberValText, paramsTextholder);
		// Defining the layout parameters 
		LinearLayout.LayoutParams fillerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f);
		rightLayout.addView(filler, fillerParams);
		parms  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		
		// Adding the left and right layouts to child linear layout
		child.addView(leftLayout, parms);
		child.addView(rightLayout, parms);
		
		childParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		childParms.setMargins(0, 10, 0, 0);
		parent.addView(child, childParms);
	}

	/*
	 * Function to save the captured text value
	 */
	public String capture() {
		// Capturing locks the field again.
		numberValText.setEnabled(false);
		// Result is "qtnRef=>value", e.g. "Q1=>42"; null when the text is not numeric, including
		// when empty.
		return (Util.isNum(String.valueOf(numberValText.getText())))?(qtnRef+"=>"+numberValText.getText()):null;
	}

	/*
	 * Function called for start validating
	 */
	public void start() {
		// Shows the soft keyboard automatically
		numberValText.setEnabled(true);
		((InputMethodManager)parent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
				InputMethodManager.SHOW_FORCED, 0);
	}

	/*
	 * Function for reset the value of the edit text
	 */
	public void reset() {
		numberValText.setText("");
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

	/*
	 * Function used to Hide the question in text view
	 */
	public void hideLabel() {
		valText.setVisibility(View.INVISIBLE);	
	}

	/*
	 * Function used to get the hint 
	 */
	public String getHint() {
		return hint;
	}
	public void hidePoint() {
	}
}
