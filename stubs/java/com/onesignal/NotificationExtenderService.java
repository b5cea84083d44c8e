// Stand-in for OneSignal 3.x (com.onesignal), written for this app, with only the members the app calls.
// A notification reaches the service as an Intent whose extra "json_payload" holds the payload as JSON
// ({"notificationID": ..., "title": ..., "body": ...}); it is handed to onNotificationProcessing, and
// shown through the NotificationManager unless that returns true.
package com.onesignal;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    protected void onHandleIntent(Intent intent) {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = new OSNotificationPayload();
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("json_payload"));
            result.payload.notificationID = json.optString("notificationID", null);
            result.payload.title = json.optString("title", null);
            result.payload.body = json.optString("body", null);
        } catch (JSONException e) {
            return;
        }
        if (onNotificationProcessing(result))
            return;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels and this Builder need API 26, unlike OneSignal 3.x, which also supports older
        // Android.
        manager.createNotificationChannel(new NotificationChannel("onesignal", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        Notification n = new Notification.Builder(this, "onesignal")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(result.payload.title)
                .setContentText(result.payload.body)
                .build();
        manager.notify(result.payload.notificationID == null ? 0 : result.payload.notificationID.hashCode(), n);
    }
}
