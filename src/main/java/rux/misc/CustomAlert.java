/*
 * Builds the whole dialog in the constructor, loading the HTML into the bound WebView, so that
 * show() only has to display it.
 */
package rux.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import rux.app.R;
import rux.bom.MLHelper;

/**
 * Dialog showing an HTML message in a WebView (layout custom_alert), closed by its OK button.
 */
public class CustomAlert
{
	@BindView(R.id.webView)
	WebView mMessage;

	AlertDialog dialog;

	public CustomAlert(Context context, String title, String html)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.custom_alert, null);
		// Must run before mMessage is used, because ButterKnife fills that field from the inflated
		// view.
		ButterKnife.bind(this, view);
		mMessage.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

		// A null listener still lets the positive button close the dialog.
		dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom)
				.setTitle(title)
				.setView(view)
				.setPositiveButton(MLHelper.getOk(), null)
				.create();
	}

	public void show()
	{
		dialog.show();
	}
}
