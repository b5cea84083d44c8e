// Stand-in for OneSignal 3.x (com.onesignal), written for this app, with only the members the app calls.
// No push service is rebuilt: the tags are kept on the device (SharedPreferences) and handed to getTags' callback.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class OneSignal {

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public void init() {
            tags = context.getApplicationContext().getSharedPreferences("onesignal_tags", Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences tags;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /**
     * An empty value is stored here; OneSignal deletes the tag instead.
     */
    public static void sendTag(String key, String value) {
        tags.edit().putString(key, value).apply();
    }

    /** Calls back later on the main thread with every tag kept so far. */
    public static void getTags(final GetTagsHandler handler) {
        final JSONObject json = new JSONObject(tags.getAll());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.tagsAvailable(json);
            }
        });
    }
}
