// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite;

import com.couchbase.lite.support.Json;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A handle on one document id; it exists whether or not the document has been saved. */
public class Document {
    private final Database database;
    private final String id;
    private String cachedRev;
    private Map<String, Object> cachedProperties;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The current revision, or null when the document does not exist or is deleted. */
    @SuppressWarnings("unchecked")
    public synchronized SavedRevision getCurrentRevision() {
        Database.Rec rec = database.rec(id);
        if (rec == null || rec.deleted) return null;
        if (!rec.rev.equals(cachedRev)) {
            cachedProperties = Collections.unmodifiableMap((Map<String, Object>) Json.parse(rec.json));
            cachedRev = rec.rev;
        }
        return new SavedRevision(cachedProperties);
    }

    /** The current properties including _id and _rev, or null when there is no current revision. */
    public Map<String, Object> getProperties() {
        SavedRevision rev = getCurrentRevision();
        return rev == null ? null : rev.properties;
    }

    public Object getProperty(String key) {
        SavedRevision rev = getCurrentRevision();
        return rev == null ? null : rev.getProperty(key);
    }

    /** Saves a new revision; properties._rev must name the current one (none for a new document). */
    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        return database.put(this, properties);
    }

    /**
     * The leaf revisions of the document. Pulled revisions replace the local one (the sync protocol
     * carries no revision history) and a stale local save is refused, so there is only the current one.
     */
    public List<SavedRevision> getConflictingRevisions() throws CouchbaseLiteException {
        SavedRevision rev = getCurrentRevision();
        return rev == null ? Collections.<SavedRevision>emptyList() : Collections.singletonList(rev);
    }
}
