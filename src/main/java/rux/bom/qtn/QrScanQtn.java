/*
 * Presents a question answered by scanning a QR code: a scan button launches an external scanner
 * activity, a delete button clears the answer, and a read-only text field shows the scanned value.
 * Clicking scan registers this object as the activity's result listener before launching, so
 * onResult gets the returned text, puts it in the field and calls onChange. onChange marks the
 * question modified and refreshes whether delete is enabled. save copies the field into the
 * question data only after a change. If no app handles the scan action, a dialog offers to open a
 * store listing.
 */
package rux.bom.qtn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import rux.app.QnrActivity;
import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.QtnData;

public class QrScanQtn extends QtnGui implements QnrActivity.ActivityResultListener {
	Button scanButn;
	Button deleteButn;
	TextView textView;
	LinearLayout butnLayout;
	
	public QrScanQtn(QtnData data) {
		super(data);
	}

	@Override
	protected void addAnswerGui(LinearLayout layout) {
		
		// The first pass builds the buttons and the text field. Later passes reuse them:
		// removeParentViews clears every child of butnLayout's old parent, which frees textView as
		// well, so both views can be added to the new layout.
		if(!created) {
			butnLayout = new LinearLayout(qnrAct);
			butnLayout.setOrientation(LinearLayout.HORIZONTAL);
			butnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			if(scanButn == null) {
				scanButn = new Button(layout.getContext());
				scanButn.setText(MLHelper.get("scanQr"));
				scanButn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Registering right before launching sends this scan's result to this
						// question, not to whichever question registered last.
						qnrAct.setActivityResultListener(QrScanQtn.this);
						scan();
					}
				});
				butnLayout.addView(scanButn);
				
				deleteButn = new Button(layout.getContext());
				deleteButn.setText(MLHelper.get("delete"));
				deleteButn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the stored answer at once; onChange then marks the question
						// modified, so a later save writes the empty field and sets answered to
						// false.
						data.setAnswer("string", null);
						textView.setText("");
						onChange();
					}
				});
				butnLayout.addView(deleteButn);
					
			}
			if(textView == null) {
				textView = new EditText(layout.getContext());			
				// TYPE_NULL opens no keyboard, so the text changes only through a scan or delete.
				textView.setInputType(InputType.TYPE_NULL); // Non-editable
			}
			created = true;
		} else {
			removeParentViews(butnLayout);
		}
		
		layout.addView(butnLayout);
		layout.addView(textView);	

		// Must run after textView exists, because maintainButns reads its text.
		maintainButns();
	}
	
	protected void scan() {
		Intent qrDroid = new Intent("la.droid.qr.scan");
		qrDroid.putExtra("la.droid.qr.complete", false);
	
		try {
		    // The request code is shared with MultimediaQtn, and onResult checks it to pick out
		    // scan results.
		    qnrAct.startActivityForResult(qrDroid, MultimediaQtn.QR_SCAN_REQUEST_CODE);
		} catch(ActivityNotFoundException e) {
		    // Reached when no installed app handles the scan action.
		    qrDroidRequired(qnrAct);
		}
	}
	
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored, and so is a cancelled scan that returns no intent or no
		// extras.
		if (requestCode == MultimediaQtn.QR_SCAN_REQUEST_CODE && data != null && data.getExtras() != null) {
			Bundle b = data.getExtras();
			String result = b.getString("la.droid.qr.result");
			textView.setText(result);
			onChange();
		}
	}

	public void maintainButns() {
		// Delete is enabled only while the field holds text.
		deleteButn.setEnabled(textView.getText().length() > 0);
	}
	
	@Override
	protected boolean onChange() {
		// super.onChange returns false while bind fills the field, so no refresh happens then;
		// bind calls maintainButns itself.
		if(super.onChange()) {
			maintainButns();
			return true;
		}
		return false;
	}
	
	@Override
	public void bind() {
		textView.setText(data.getAnswer().getStringVal());
		maintainButns();
	}
	
	@Override
	public boolean save() {
		boolean changed = false;
		// Writes only after a change. Answered follows whether the field is non-empty.
		if (modified) {
			setAnswered(textView.getText().length() > 0);
			data.setAnswer("string", textView.getText());
			modified = false;
			changed = true;
		}
		return changed;
	}
	
	protected void qrDroidRequired(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
		builder.setMessage(MLHelper.get("qrDroidRequired"))
		       .setCancelable(true)
		       .setNegativeButton(MLHelper.get("cancel"), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       })
		       .setPositiveButton(MLHelper.get("download"), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                // Opens the scanner's store listing through ACTION_VIEW.
		                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=la.droid.qr")));
		           }
		       });
		builder.create().show();
	}
}
