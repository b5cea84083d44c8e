package rux.bom.val;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import rux.bom.ValidationPointSummary;
import rux.bom.ValidationStage;

/**
 * This class is used to implement the functionalities related to validation 
 * 
 */
public class ValidationGui 
{
	List<ValidationStage> validationStages;
	List<ValidationPointGUI> collection;
	FrameLayout valPointHolder;
	
	/*
	 * Constructor method for initialization purpose
	 */
	public ValidationGui(List<ValidationStage> validationStages, ScrollView parent) 
	{
		LinearLayout.LayoutParams timeValHolderParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Setting the list of validation stages
		this.validationStages = validationStages;
		valPointHolder = new FrameLayout(parent.getContext());
		valPointHolder.setForegroundGravity(Gravity.CENTER);
		collection = new ArrayList<ValidationPointGUI>();
		parent.addView(valPointHolder, timeValHolderParam);
	}
	
	/*
	 * Function for creating the points of the given validation stage
	 */
	public String constructGUI(int stage) 
	{
		// Getting the validation stage 
		ValidationStage validationStage = validationStages.get(stage);
		
		for(ValidationPointSummary vps : validationStage.getValidationPoints()) 
		{
			// A point whose type matches neither constant adds nothing, so collection indexes can
			// differ from the stage's point order.
			if(vps.getType() == ValidationPointSummary.TIMING_POINT) // If the point is of type 'Timing Point' 
			{
				TimingVal tpoint = new TimingVal(); // Setting up the properties of timing type of validation point
				tpoint.addValPoint(valPointHolder, vps.getQtnRef(), vps.getHint()); // Initializing the timing point
				tpoint.setText(vps.getName()); // Setting the question
				collection.add(tpoint);
			}
			if(vps.getType() == ValidationPointSummary.NUM_INPUT_POINT) // If the point is of type 'Numeric Point'
			{
				NumberVal npoint = new NumberVal(); // Setting up the properties of numeric type of validation point
				npoint.addNumberValPoint(valPointHolder, vps.getQtnRef(), vps.getHint()); // Initializing the numeric point
				npoint.setText(vps.getName()); // Setting the question
				collection.add(npoint);
			}
		}

		return validationStage.getStageName();
	}
	
	/*
	 * Function for start validating
	 */
	public String start(int idx) {
		// Index 0 has no earlier point whose label needs hiding.
		if(idx != 0)
			nextPoint(idx);
		collection.get(idx).start();
		return collection.get(idx).getHint();
	}

	/*
	 * Function for started timer
	 */
	public void startTimer(int idx) {
		collection.get(idx).start();
	}

	/*
	 * Function for capturing the value of the point
	 */
	public String capture(int idx) {
		return collection.get(idx).capture();
	}
	
	/*
	 * Function for activating the question for edit text
	 */
	public void activateLabel(int idx) {
		collection.get(idx).activateLabel();
	}
	
	/*
	 * Function for deactivating the question name placed on top of edit text
	 */
	public void hideLabel(int idx) {
		collection.get(idx).hideLabel();
	}
	
	/*
	 * Function for to show the next point to start
	 */
	public void nextPoint(int idx)
	{
		activateLabel(idx);
		// idx must be at least 1 here, or hideLabel(-1) throws.
		hideLabel(idx-1);
	}

	/*
	 * Function to set the next functionality
	 */
	public boolean next(int idx) {
		// Compares against the number of stages, not the number of points.
		return (idx < validationStages.size())?true:false;
	}

	/*
	 * Function to get the number of validation points
	 */
	public int points() {
		return collection.size();
	}

	/*
	 * Function to reset the particular field
	 */
	public void reset() {
		for(ValidationPointGUI vp : collection) {
			vp.reset();
		}
	}
	
	/*
	 * Function to hide the point
	 */
	public void hidePoint(int idx) {
		collection.get(idx).hidePoint();
	}
	
	/*
	 * Function to remove all views
	 */
	public void removeAllViews()
	{
		valPointHolder.removeAllViews();
		// A new list is created instead of clearing, so index positions start at 0 again.
		collection = new ArrayList<ValidationPointGUI>();
	}
}
