// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite.android;

import java.io.File;

/** The Android side of com.couchbase.lite.Context: databases live under the app's files dir. */
public class AndroidContext implements com.couchbase.lite.Context {
    private final android.content.Context context;

    public AndroidContext(android.content.Context context) {
        this.context = context;
    }

    @Override
    public File getFilesDir() {
        return context.getFilesDir();
    }
}
