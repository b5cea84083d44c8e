// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite;

import java.io.File;

/** Where the Manager keeps its databases. */
public interface Context {
    File getFilesDir();
}
