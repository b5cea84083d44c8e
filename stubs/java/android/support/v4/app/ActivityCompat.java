// Stand-in for the Android support library (support-v4 ActivityCompat), written for this app: only the
// members the app calls, handed on to the framework's runtime permission calls.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls the API 23 method directly; the library also answers on older versions.
        activity.requestPermissions(permissions, requestCode);
    }
}
