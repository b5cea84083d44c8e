// Stand-in for the wheel widget (com.androidqa) the app carries but whose classes are missing,
// written for this app, with only the members the app calls.
package com.androidqa;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
