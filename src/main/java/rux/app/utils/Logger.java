package rux.app.utils;

import android.util.Log;

import rux.misc.Global;
import rux.ws.WSHelper;

/**
 * App log: every line goes to logcat; trace lines written with write() also go to the app's own
 * activity log (Global.logData, kept while Global.activateLog is on and sent by WSHelper.writeLog).
 */
public class Logger {
    private static final String TAG = "rux";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * e and w take the caller's tag, unlike d and write.
     */
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void write(String msg) {
        Log.i(TAG, msg);
        // Only write adds the line to the activity log as well as logcat.
        WSHelper.logActivity(msg);
    }

    public static void clear() {
        // Empties the activity log; logcat is unaffected.
        Global.logData = "";
    }
}
