// Stand-in for flexbox-layout (com.google.android.flexbox), written for this app, with only the members
// the app calls.
package com.google.android.flexbox;

public final class JustifyContent {
    public static final int FLEX_START = 0;
    public static final int CENTER = 2;
}
