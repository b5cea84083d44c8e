// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A query that runs again after every change of its database (a local save or pulled documents)
 * and gives its listeners the new rows, on the database's background query thread.
 */
public class LiveQuery extends Query {
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean pending = new AtomicBoolean();

    LiveQuery(View view) {
        super(view);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /** Runs the query in the background now and after each change of the database. */
    public void start() {
        view.database.addLiveQuery(this);
        update();
    }

    /** The rows now; the listeners are told of them too. */
    @Override
    public QueryEnumerator run() throws CouchbaseLiteException {
        update();
        return super.run();
    }

    /** Told that the database changed (the event is not read): the query runs again. */
    public void changed(Object event) {
        update();
    }

    /** Queues one run; changes that come while a run is queued are covered by it. */
    void update() {
        if (!pending.compareAndSet(false, true)) return;
        view.database.runInBackground(new Runnable() {
            @Override
            public void run() {
                pending.set(false);
                ChangeEvent event = new ChangeEvent(view.run());
                // Listeners here hear every run, even when the rows are unchanged; Couchbase Lite
                // notifies them only when the result has changed.
                for (ChangeListener listener : listeners) listener.changed(event);
            }
        });
    }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final List<QueryRow> rows;

        ChangeEvent(List<QueryRow> rows) {
            this.rows = rows;
        }

        /** The full result, from its first row. */
        public QueryEnumerator getRows() {
            return new QueryEnumerator(rows);
        }
    }
}
