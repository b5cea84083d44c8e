// Stand-in for the Android support library (appcompat-v7 AppCompatDelegate), written for this app: only
// the member the app calls. The framework (API 21+) loads vector drawables from resources itself.
package android.support.v7.app;

public abstract class AppCompatDelegate {
    /**
     * Ignored here; the library keeps the flag.
     */
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
