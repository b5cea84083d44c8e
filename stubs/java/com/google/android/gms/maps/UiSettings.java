// Stand-in for Google Play services maps (com.google.android.gms.maps), written for this app, with only
// the members the app calls.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mapToolbarEnabled = true;

    /**
     * Stored only, since there is no toolbar here to hide.
     */
    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
