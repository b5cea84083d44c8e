// Stand-in for the wheel widget (com.androidqa) the app carries but whose classes are missing,
// written for this app, with only the members the app calls.
package com.androidqa;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
