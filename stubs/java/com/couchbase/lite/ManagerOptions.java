// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite;

/** Options for a Manager; the app only passes Manager.DEFAULT_OPTIONS, which sets nothing. */
public class ManagerOptions {
}
