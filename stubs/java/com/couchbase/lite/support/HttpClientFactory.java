// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite.support;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Makes the HTTP connections of the replications. */
public interface HttpClientFactory {
    HttpURLConnection openConnection(URL url) throws IOException;

    /** Keeps the cookies the server set in the response of {@code connection}. */
    void storeCookies(HttpURLConnection connection) throws IOException;
}
