/*
 * Runs the app's startup work off the UI thread and then tells the launching activity it is done.
 * init starts an AsyncTask whose background step deletes old qnr files, clears the log and resets
 * the pending survey and WSHelper. It then calls initWsClient, starts Firebase Analytics,
 * initialises the device user and MLHelper, and calls Util.isCBReady. onPostExecute casts the
 * activity to OnAppSpecificInitCompleteListener, so the activity must implement it or a
 * ClassCastException follows.
 */
package rux.init;

import android.app.Activity;
import android.os.AsyncTask;

import rux.app.utils.Logger;
import rux.bom.MLHelper;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public class AppSpecificInit
{
	public static void init(Activity activity)
	{
		new AsyncTask<Activity, Integer, Void>()
		{
			Activity mActivity;

			@Override
			protected Void doInBackground(Activity... params)
			{
				mActivity = params[0];
				Logger.d("deleteOldQnrFiles");
				Util.deleteOldQnrFiles(mActivity);
				Logger.d("clear");
				Logger.clear();
				Global.pendingSurvey.reset();
				// The resets come before initWsClient and initDeviceUser, so the client and device
				// user are set up on cleared state.
				WSHelper.reset();

				Logger.d("initWsClient");
				WSHelper.initWsClient(null);
				Global.startFirebaseAnalytics(mActivity);
				Logger.d("initDeviceUser");
				WSHelper.initDeviceUser(mActivity);

				Logger.d("MLHelper init");
				MLHelper.init(mActivity);

				Util.isCBReady(mActivity);

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid)
			{
				((OnAppSpecificInitCompleteListener) mActivity).onCompleted();
			}
		}.execute(activity);
	}

	//******************** Interfaces ********************
	public interface OnAppSpecificInitCompleteListener
	{
		void onCompleted();
		void onProgressUpdate(int percentage);
	}
}
