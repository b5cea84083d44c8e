// Stand-in for flexbox-layout (com.google.android.flexbox), written for this app, with only the members
// the app calls.
package com.google.android.flexbox;

public final class FlexDirection {
    public static final int ROW = 0;
}
