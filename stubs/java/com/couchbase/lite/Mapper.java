// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite;

import java.util.Map;

/** A view's map function; it gets a freshly parsed copy of each document's properties. */
public interface Mapper {
    void map(Map<String, Object> document, Emitter emitter);
}
