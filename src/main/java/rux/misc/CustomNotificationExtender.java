/*
 * For each processed notification, records its received date through WSHelper with the device user
 * id, the notification id and the active client, then lets it display.
 */
package rux.misc;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import rux.bom.Common;
import rux.ws.WSHelper;

public class CustomNotificationExtender extends NotificationExtenderService
{
	@Override
	protected boolean onNotificationProcessing(OSNotificationReceivedResult osNotificationReceivedResult)
	{
		WSHelper.saveNotificationReceivedDate(
			String.valueOf(Common.getDeviceUserId()),
			osNotificationReceivedResult.payload.notificationID,
			Global.ACTIVE_CLIENT);

		// Return true to stop the notification from displaying.
		return false;
	}
}
