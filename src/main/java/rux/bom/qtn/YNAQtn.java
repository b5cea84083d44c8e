/*
 * Shows a yes/no question, with an optional not-applicable choice, as radio buttons that act as
 * one exclusive group, and stores the checked choice on the question data as the string "yes",
 * "no" or "na". addAnswerGui builds the buttons on its first call and only re-attaches them on
 * later calls. bind copies the stored answer into the buttons. onPress keeps the choice exclusive
 * and moves to the next question. save writes the answer back only while the inherited modified
 * flag is set, and then clears that flag.
 */
package rux.bom.qtn;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.QtnData;

public class YNAQtn extends QtnGui
{
	final static String YES_STR = "Yes";
	final static String NO_STR = "No";
	final static String NA_STR = "NA";
	final static String YES_ANSWER = "yes";
	final static String NO_ANSWER = "no";
	final static String NA_ANSWER = "na";
	final static int YES_IDX = 0;
	final static int NO_IDX = 1;
	final static int NA_IDX = 2;
	
	RadioButton yesButn, noButn, naButn;
	boolean allowNA;

	public YNAQtn(QtnData data, boolean allowNA) 
	{
		super(data);
		this.allowNA = allowNA; 
	}

	@Override
	protected void addAnswerGui(LinearLayout qtnHolder)
	{
		// The same padding is applied on all four sides of each button.
		int padding = qtnHolder.getContext().getResources().getDimensionPixelSize(R.dimen.compound_padding);
	
		// The created flag means the buttons are built only once, so a repeated call keeps the
		// same button objects and their checked state.
		if(!created)
		{
			yesButn = new RadioButton(qtnHolder.getContext());
			yesButn.setText(MLHelper.get("yes"));
			yesButn.setButtonDrawable(R.drawable.icon_tick_off);
			yesButn.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.compound_button,0);
			yesButn.setPadding(padding,padding,padding,padding);
			yesButn.setGravity(Gravity.CENTER);
			yesButn.setBackgroundResource(R.drawable.survey_button);
			yesButn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					onPress(YES_IDX);
				}});
		
			noButn = new RadioButton(qtnHolder.getContext());
			noButn.setText(MLHelper.get("no"));
			noButn.setButtonDrawable(R.drawable.icon_tick_off);
			noButn.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.compound_button,0);
			noButn.setPadding(padding,padding,padding,padding);
			noButn.setGravity(Gravity.CENTER);
			noButn.setBackgroundResource(R.drawable.survey_button);
			noButn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					onPress(NO_IDX);
				}});
			
			// naButn exists only when allowNA is true, so every later use of it is guarded by a
			// null check.
			if(allowNA)
			{
				naButn = new RadioButton(qtnHolder.getContext());
				naButn.setText(MLHelper.get("na"));
				naButn.setButtonDrawable(R.drawable.icon_tick_off);
				naButn.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.compound_button,0);
				naButn.setPadding(padding,padding,padding,padding);
				naButn.setGravity(Gravity.CENTER);
				naButn.setBackgroundResource(R.drawable.survey_button);
				naButn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						onPress(NA_IDX);
					}});
			}
			
			created = true;
		}
		else
			removeParentViews(yesButn);
	
		// One params object is shared by all buttons, giving each a full-width row with 20-pixel
		// top and bottom margins.
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rowParams.setMargins(0,20,0,20);
		qtnHolder.addView(yesButn, rowParams);
		qtnHolder.addView(noButn, rowParams);
		
		if(allowNA)
			qtnHolder.addView(naButn, rowParams);
	}
	
	@Override
	public void bind()
	{
		String str = data.getAnswer().getStringVal();
		// The stored string is compared case-sensitively with the lowercase answer constants, so a
		// stored "Yes" leaves every button unchecked.
		yesButn.setChecked( YES_ANSWER.equals(str));
		noButn.setChecked( NO_ANSWER.equals(str));
		
		if(naButn != null)
			naButn.setChecked( NA_ANSWER.equals(str));
		
		// The answered flag follows whether the stored answer is null, not whether it matched any
		// button.
		setAnswered(!data.getAnswer().isNull());
	}

	@Override
	public boolean save() 
	{
		// Returns true only when the modified flag was set, so a second save with no new press
		// returns false.
		boolean saved = false;
		
		if(modified)
		{
			saved = true;
			
			// Checks run in yes, no, na order, so if more than one button were checked, yes would
			// win.
			if(yesButn.isChecked())
			{
				setAnswered(true);
				data.setAnswer("string", YES_ANSWER);
			}
			else if(noButn.isChecked())
			{
				setAnswered(true);
				data.setAnswer("string", NO_ANSWER);
			}
			else if((naButn != null) && (naButn.isChecked()))
			{
				setAnswered(true);
				data.setAnswer("string", NA_ANSWER);
			}
			else
			{
				setAnswered(false);
				// With no button checked, both the answer type and the value are cleared to null.
				data.setAnswer(null, null);
			}
			
			modified = false;
		}
		
		return saved;
	}
	
	/**
	 * A yes or no press clears the other buttons only if the pressed button ended up checked. An
	 * NA press always clears yes and no.
	 */
	protected void onPress(int idx)  
	{
		if(idx == YES_IDX)
		{
			if(yesButn.isChecked())
			{
				noButn.setChecked(false);
				
				if(naButn != null)
					naButn.setChecked(false);
			}
		}
		else if(idx == NO_IDX)
		{
			if(noButn.isChecked())
			{
				yesButn.setChecked(false);
				
				if(naButn != null)
					naButn.setChecked(false);
			}
		}
		else if(idx == NA_IDX)
		{
			noButn.setChecked(false);
			yesButn.setChecked(false);
		}
		
		onChange();
		
		// Every press marks the question answered and advances, whichever button was pressed.
		setAnswered(true);
		nextQtn();
	}
}
