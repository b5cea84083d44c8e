// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite.auth;

import java.net.URLConnection;

/** Credentials a replication sends with each request. */
public interface Authenticator {
    void authorize(URLConnection connection);
}
