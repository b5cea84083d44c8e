/*
 * Handles OneSignal tagging. init starts the SDK and tags the device as live, while the two send
 * methods read the device's current tags and write back incremented per-campaign counters.
 * Counters are kept as tag strings, each update runs inside the asynchronous getTags callback, and
 * failures are only logged.
 */
package rux.misc;

import android.content.Context;
import android.util.Log;

import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

import rux.bom.Common;

public class OneSignalAppSpecific
{
	public static void init(Context context)
	{
		try
		{
			OneSignal.startInit(context).init();
			OneSignal.sendTag("is_live", "true");
		}
		catch (Exception e)
		{
			Log.e("ERROR", "Error initializing oneSignal: " + e.getMessage());
		}
	}

	public static void sendSubmitTags()
	{
		// campId is read from the pending survey at call time, so the callback tags that campaign
		// even if the pending survey changes before the tags arrive.
		final String campId = String.valueOf(Global.pendingSurvey.getQnrData().getCampId());
		try
		{
			OneSignal.getTags(new OneSignal.GetTagsHandler()
			{
				@Override
				public void tagsAvailable(JSONObject tags)
				{
					String campStr = "camp_" + campId + "_submitted";
					try
					{
						// A missing counter starts at 0, so the first submit for campaign 7 writes
						// camp_7_submitted = 1, and a later call with that tag at 1 writes 2.
						int prevSubmitCount = tags.has(campStr) ? tags.getInt(campStr) : 0;
						OneSignal.sendTag(campStr, String.valueOf(prevSubmitCount + 1));
						OneSignal.sendTag("camp_" + campId, "submitted");
						OneSignal.sendTag("userId", String.valueOf(Common.getDeviceUserId()));
						// LoginId is tagged only when a shopper with a shopper code is present.
						if (Global.shopper != null && Global.shopper.getShopperCode() != null)
							OneSignal.sendTag("LoginId", Global.shopper.getShopperCode());
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			Log.e("ERROR", "Error sending tag for oneSignal: " + e.getMessage());
		}
	}

	public static void sendNewSurveyTags(final long currCampId)
	{
		try
		{
			OneSignal.getTags(new OneSignal.GetTagsHandler()
			{
				@Override
				public void tagsAvailable(JSONObject tags)
				{
					String campStr = "camp_" + currCampId + "_opened";
					try
					{
						// Same counting as submits: with camp_3_opened at 4, camp_3_opened becomes
						// 5.
						int prevOpenCount = tags.has(campStr) ? tags.getInt(campStr) : 0;
						OneSignal.sendTag(campStr, String.valueOf(prevOpenCount + 1));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						Log.d("Error", "getTags");
					}
				}
			});
		}
		catch (Exception e)
		{
			Log.e("ERROR", "Error sending tag for oneSignal: " + e.getMessage());
		}
	}
}
