/*
 * When a connectivity broadcast reports no connectivity and Util.currentDate is still unset,
 * starts CurrentTimeIntentService through the application context.
 */
package rux.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import rux.ws.CurrentTimeIntentService;

public class NetworkChangedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// EXTRA_NO_CONNECTIVITY defaults to false, so broadcasts without it start nothing.
		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) && Util.currentDate == null)
		{
			Intent currentTimeCheckIntent = new Intent(context.getApplicationContext(), CurrentTimeIntentService.class);

			context.startService(currentTimeCheckIntent);
		}
	}
}
