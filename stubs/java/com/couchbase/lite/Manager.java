// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite;

import com.couchbase.lite.support.HttpClientFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the databases kept under the context's files dir, one folder per database name.
 * A database that is open is shared by every Manager of the process, so several Managers
 * over the same files see the same documents.
 */
public class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private static final Map<String, Database> OPEN = new HashMap<>();

    private final File directory;
    private HttpClientFactory defaultHttpClientFactory;

    public Manager(Context context, ManagerOptions options) throws IOException {
        directory = context.getFilesDir();
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("cannot create " + directory);
    }

    /**
     * There is no name check in this stub, unlike Couchbase Lite, which throws for a name that is
     * not a legal database name.
     */
    public Database getDatabase(String name) throws CouchbaseLiteException {
        File dir = new File(directory, name);
        synchronized (OPEN) {
            Database db = OPEN.get(dir.getAbsolutePath());
            if (db == null) {
                db = new Database(name, dir);
                OPEN.put(dir.getAbsolutePath(), db);
            }
            db.setManager(this);
            return db;
        }
    }

    static void closed(Database db) {
        synchronized (OPEN) {
            OPEN.values().remove(db);
        }
    }

    public void setDefaultHttpClientFactory(HttpClientFactory factory) {
        defaultHttpClientFactory = factory;
    }

    public HttpClientFactory getDefaultHttpClientFactory() {
        return defaultHttpClientFactory;
    }
}
