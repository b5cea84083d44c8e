// Stand-in for OneSignal 3.x (com.onesignal), written for this app, with only the members the app calls.
package com.onesignal;

public class OSNotificationPayload {
    public String notificationID;
    public String title;
    public String body;
}
