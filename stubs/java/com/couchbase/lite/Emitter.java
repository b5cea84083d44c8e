// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite;

/** Receives the rows a map function emits. */
public interface Emitter {
    void emit(Object key, Object value);
}
