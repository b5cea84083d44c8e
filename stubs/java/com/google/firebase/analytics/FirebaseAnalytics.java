// Stand-in for Firebase Analytics (com.google.firebase.analytics), written for this app, with only the
// members the app calls. No analytics service is rebuilt: screens and events are written to the log.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private String currentScreen;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * screenClassOverride is ignored here. The real call records it as the screen class.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName != null ? screenName : activity.getClass().getSimpleName();
        Log.i(TAG, "screen: " + currentScreen);
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("event: ").append(name).append(" on ").append(currentScreen);
        if (params != null)
            for (String key : params.keySet())
                sb.append(", ").append(key).append('=').append(params.get(key));
        Log.i(TAG, sb.toString());
    }
}
