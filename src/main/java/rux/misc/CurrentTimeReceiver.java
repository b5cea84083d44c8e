/*
 * Takes a broadcast carrying a current time and a saved boot time, stores both in Util's static
 * fields, and cancels and clears Util.countDownTimer.
 */
package rux.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class CurrentTimeReceiver extends BroadcastReceiver
{
	public static final String CURRENT_TIME_RESP = "CURRENT_TIME_RESPONSE";
	public static final String CURRENT_TIME = "CURRENT_TIME";
	public static final String LAST_SAVED_BOOT_TIME = "LAST_SAVED_TIME";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		long currentTime = intent.getLongExtra(CURRENT_TIME, 0);
		long lastSavedBootTime = intent.getLongExtra(LAST_SAVED_BOOT_TIME, 0);

		// Missing extras default to 0, so the update only happens when both values are positive;
		// otherwise Util's fields and the timer are left as they are.
		if (currentTime > 0 && lastSavedBootTime > 0)
		{
			Util.currentDate = new Date(currentTime);
			Util.lastSavedBootTime = lastSavedBootTime;

			if (Util.countDownTimer != null)
			{
				Util.countDownTimer.cancel();
				Util.countDownTimer = null;
			}
		}
	}
}
