package rux.bom.qtn;

import android.widget.LinearLayout;

import rux.bom.QtnData;

/**
 * The closing page of a questionnaire (any type the factory does not know): only its text is
 * shown, nothing is entered, and QnrActivity offers the submit button on it.
 */
public class SubmitQtn extends QtnGui
{
	public SubmitQtn(QtnData data)
	{
		super(data);
	}

	@Override
	protected void addAnswerGui(LinearLayout layout)
	{
		// Marked answered as soon as it is shown, since there is nothing to enter.
		setAnswered(true);
	}
}
