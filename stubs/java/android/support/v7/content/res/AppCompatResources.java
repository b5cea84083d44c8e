// Stand-in for the Android support library (appcompat-v7 AppCompatResources), written for this app:
// only the member the app calls, handed on to the framework Context.
package android.support.v7.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
