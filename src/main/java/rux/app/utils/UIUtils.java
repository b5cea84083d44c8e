/*
 * Static helpers for Android UI code: they compare the running SDK level with a given one,
 * classify the screen from the resource configuration and display metrics, pick the background
 * setter the platform level supports, swap the fragment shown in R.id.content_frame with custom
 * animations, and run one-shot Flubber animations on a view.
 */
package rux.app.utils;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.appolica.flubber.Flubber;

import rux.app.R;

public class UIUtils {

    public static boolean isAfterVersion(int versionNumber) {
        return Build.VERSION.SDK_INT >= versionNumber;
    }

    public static boolean isAVersion(int versionNumber) {
        return Build.VERSION.SDK_INT == versionNumber;
    }

    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_LARGE)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isXHdpiScreen(Context context) {
        // Below GINGERBREAD the density is not read at all and the screen is reported as xhdpi.
        if (!isAfterVersion(Build.VERSION_CODES.GINGERBREAD))
            return true;
        return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isTablet(Context context) {
        // Both size checks read the screenLayout bits of the current configuration, so either the
        // large or the xlarge size counts as a tablet here.
        return isLargeScreen(context) || isXLargeScreen(context);
    }

    @SuppressLint("NewApi")
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // setBackground is only called from JELLY_BEAN upward, which is why the NewApi lint
        // warning is suppressed; lower levels fall back to setBackgroundDrawable.
        if (isAfterVersion(Build.VERSION_CODES.JELLY_BEAN)) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void commitFragmentWithAnim(Fragment hostFragment, Fragment destinationFragment, int animIn, int animOut) {
        final FragmentManager fragmentManager = hostFragment.getFragmentManager();
        commitFragmentWithAnim(fragmentManager, destinationFragment, animIn, animOut);
    }

    public static void commitFragmentWithAnim(FragmentManager fragmentManager, Fragment destinationFragment, int animIn, int animOut) {
        // replace removes whatever fragments sit in R.id.content_frame and adds the destination
        // there; the transaction is not added to the back stack, and commit only schedules it, so
        // the swap happens on a later pass of the main thread.
        fragmentManager.beginTransaction().setCustomAnimations(animIn, animOut).replace(R.id.content_frame, destinationFragment).commit();
    }

    public static void animateWithFlubber(final View view, Flubber.AnimationProvider animation) {
        // Defaults: a 1000 ms run and no listener.
        animateWithFlubber(view, animation, 1000, null);
    }

    public static void animateWithFlubber(final View view, Flubber.AnimationProvider animation, final long duration, Animator.AnimatorListener animatorListener) {
        // repeatCount(0) makes the animation play once with no repeats.
        Flubber.with().animation(animation)
                .repeatCount(0)
                .duration(duration)
                .listener(animatorListener)
                .createFor(view)                              // Apply it to the view
                .start();                                     // Start the animation
    }
}
