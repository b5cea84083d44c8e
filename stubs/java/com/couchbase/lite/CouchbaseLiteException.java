// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite;

/** A failed database or replication operation; the message starts with the HTTP-like status (409 = conflict). */
public class CouchbaseLiteException extends Exception {
    public CouchbaseLiteException(String message) {
        super(message);
    }

    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
