// Stand-in for Google Play services maps (com.google.android.gms.maps), written for this app, with only
// the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
