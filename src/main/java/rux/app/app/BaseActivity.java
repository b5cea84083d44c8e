package rux.app.app;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: it hosts fragments, and lets a screen pick its layout by name.
 */
public class BaseActivity extends FragmentActivity {

    /** Shows the layout with the given name, e.g. a client's or a language's variant of a screen. */
    public void setLayout(String layoutName) {
        // getIdentifier gives 0 for a name with no layout in this package, so the name must match
        // an existing layout resource.
        setContentView(getResources().getIdentifier(layoutName, "layout", getPackageName()));
    }
}
