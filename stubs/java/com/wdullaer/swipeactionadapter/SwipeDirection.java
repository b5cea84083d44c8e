// Stand-in for SwipeActionAdapter (com.wdullaer.swipeactionadapter), written for this app, with only
// the members the app calls.
package com.wdullaer.swipeactionadapter;

public enum SwipeDirection {
    DIRECTION_NORMAL_LEFT, DIRECTION_FAR_LEFT;

    public boolean isLeft() {
        return this == DIRECTION_NORMAL_LEFT || this == DIRECTION_FAR_LEFT;
    }
}
