/*
 * Builds and immediately shows a cancelable alert with a title, message and icon. It adds only the
 * buttons whose labels are non-null, and passes the clicked button's label to the subclass through
 * onAnswer.
 */
package rux.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import rux.app.R;

public abstract class QtnAlert
{
	AlertDialog.Builder dialog;

	public QtnAlert(Activity activity, String title, String msg, final String positive, final String negative, final String neutral)
	{
		dialog = new AlertDialog.Builder(activity,R.style.AlertDialogCustom)
				.setMessage(msg)
				.setTitle(title)
				.setIcon(R.drawable.ic_dialog_alert)
				.setCancelable(true);

		// Each listener passes back its own label, so subclasses tell buttons apart by text, and
		// two buttons with the same label cannot be distinguished.
		if (positive != null)
		{
			dialog.setPositiveButton(positive, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					onAnswer(positive);
				}
			});
		}

		if (negative != null)
		{
			dialog.setNegativeButton(negative, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					onAnswer(negative);
				}
			});
		}

		if (neutral != null)
		{
			dialog.setNeutralButton(neutral, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					onAnswer(neutral);
				}
			});
		}

		// The constructor shows the dialog, so creating an instance is enough to display it;
		// cancelling it calls no onAnswer, since no cancel listener is set.
		dialog.show();
	}

	protected abstract void onAnswer(String answer);
}
