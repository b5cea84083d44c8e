// Stand-in for the Android support library (multidex), written for this app: only the member the app
// calls. Classes are not split into dex files here, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    /**
     * Empty; the library loads secondary dex files below API 21.
     */
    public static void install(Context context) {
    }
}
