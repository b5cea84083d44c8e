// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite;

import java.util.Map;

/** One saved revision of a document: its properties, including _id and _rev. */
public class SavedRevision {
    final Map<String, Object> properties;

    SavedRevision(Map<String, Object> properties) {
        this.properties = properties;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }
}
