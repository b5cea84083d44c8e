// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite;

/** A query over all rows of a view. */
public class Query {
    final View view;

    Query(View view) {
        this.view = view;
    }

    /** The rows of the view now. */
    public QueryEnumerator run() throws CouchbaseLiteException {
        return new QueryEnumerator(view.run());
    }

    public LiveQuery toLiveQuery() {
        return new LiveQuery(view);
    }
}
