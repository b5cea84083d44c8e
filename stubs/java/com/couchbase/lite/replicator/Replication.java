// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite.replicator;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.auth.Authenticator;
import com.couchbase.lite.support.CouchbaseLiteHttpClientFactory;
import com.couchbase.lite.support.HttpClientFactory;
import com.couchbase.lite.support.Json;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A one-shot pull or push between the local database and a CouchDB-style remote:
 * pull reads GET {remote}/_changes?since={checkpoint}&include_docs=true and stores the documents,
 * push sends the local revisions saved since its checkpoint with POST {remote}/_bulk_docs (new_edits false).
 * The checkpoints are kept in the database ("pull {remote}" = the server's last_seq,
 * "push {remote}" = the last local sequence sent).
 * A pass runs on its own thread; listeners see REPLICATION_ACTIVE, then REPLICATION_IDLE when the
 * pass is done, then REPLICATION_STOPPED (with the error, if the pass failed).
 */
public class Replication {
    public enum ReplicationStatus {
        REPLICATION_STOPPED, REPLICATION_OFFLINE, REPLICATION_IDLE, REPLICATION_ACTIVE
    }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final Replication source;
        private final Throwable error;

        ChangeEvent(Replication source, Throwable error) {
            this.source = source;
            this.error = error;
        }

        public Replication getSource() {
            return source;
        }

        public Throwable getError() {
            return error;
        }
    }

    private final Database database;
    private final URL remote;
    private final boolean pull;
    private Authenticator authenticator;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile ReplicationStatus status = ReplicationStatus.REPLICATION_STOPPED;
    private volatile int changesCount;
    private volatile int completedChangesCount;
    private boolean again;

    public Replication(Database database, URL remote, boolean pull) {
        this.database = database;
        this.remote = remote;
        this.pull = pull;
    }

    /** Every pass here is one-shot, which is what the app asks for (it always passes false). */
    public void setContinuous(boolean continuous) {
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /** Starts a pass in the background unless one is running. */
    public synchronized void start() {
        if (isRunning()) return;
        status = ReplicationStatus.REPLICATION_ACTIVE;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runPasses();
            }
        }, toString());
        thread.setDaemon(true);
        thread.start();
    }

    /** Runs a new pass: now, or right after the running one. */
    public synchronized void restart() {
        if (isRunning()) again = true;
        else start();
    }

    public ReplicationStatus getStatus() {
        return status;
    }

    public boolean isRunning() {
        return status == ReplicationStatus.REPLICATION_ACTIVE || status == ReplicationStatus.REPLICATION_IDLE;
    }

    public int getCompletedChangesCount() {
        return completedChangesCount;
    }

    public int getChangesCount() {
        return changesCount;
    }

    @Override
    public String toString() {
        return (pull ? "PullReplication[" : "PushReplication[") + remote + "]";
    }

    private void runPasses() {
        Throwable error;
        while (true) {
            error = null;
            changesCount = 0;
            completedChangesCount = 0;
            notifyListeners(null);
            try {
                if (pull) pullPass();
                else pushPass();
                status = ReplicationStatus.REPLICATION_IDLE;
                notifyListeners(null);
            } catch (IOException | CouchbaseLiteException | RuntimeException e) {
                error = e;
            }
            synchronized (this) {
                if (!again) {
                    status = ReplicationStatus.REPLICATION_STOPPED;
                    break;
                }
                again = false;
                status = ReplicationStatus.REPLICATION_ACTIVE;
            }
        }
        notifyListeners(error);
    }

    private void notifyListeners(Throwable error) {
        ChangeEvent event = new ChangeEvent(this, error);
        for (ChangeListener listener : listeners) listener.changed(event);
    }

    @SuppressWarnings("unchecked")
    private void pullPass() throws IOException, CouchbaseLiteException {
        String key = "pull " + remote;
        long since = database.getCheckpoint(key);
        // Pulls with a single changes request whose include_docs option embeds each document, so
        // only the current revision arrives. Couchbase Lite 1.x instead reads the feed and then
        // fetches each missing revision together with its revision history.
        Map<String, Object> response = (Map<String, Object>) request("GET", "/_changes?since=" + since + "&include_docs=true", null);
        List<Map<String, Object>> results = (List<Map<String, Object>>) response.get("results");
        changesCount = results.size();
        List<Map<String, Object>> docs = new ArrayList<>();
        for (Map<String, Object> change : results) {
            Map<String, Object> doc = (Map<String, Object>) change.get("doc");
            if (doc == null) {
                doc = new LinkedHashMap<>();
                doc.put("_id", change.get("id"));
                doc.put("_rev", ((List<Map<String, Object>>) change.get("changes")).get(0).get("rev"));
            }
            if (Boolean.TRUE.equals(change.get("deleted"))) doc.put("_deleted", true);
            docs.add(doc);
        }
        database.storeRemote(docs);
        completedChangesCount = docs.size();
        // The checkpoint is kept only in the local database. Couchbase Lite 1.x also saves it on
        // the remote as a _local document, so a new install can resume from the server's copy.
        database.setCheckpoint(key, Long.parseLong(String.valueOf(response.get("last_seq"))));
        notifyListeners(null);
    }

    @SuppressWarnings("unchecked")
    private void pushPass() throws IOException, CouchbaseLiteException {
        String key = "push " + remote;
        TreeMap<Long, Map<String, Object>> changes = database.localChangesSince(database.getCheckpoint(key));
        changesCount = changes.size();
        if (changes.isEmpty()) return;
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("new_edits", false);
        body.put("docs", new ArrayList<>(changes.values()));
        int done = 0;
        // Sends every revision saved since the checkpoint in one _bulk_docs request, without
        // asking first. Couchbase Lite 1.x first posts _revs_diff to learn which revisions the
        // remote lacks, then sends only those, each with its revision history.
        for (Map<String, Object> result : (List<Map<String, Object>>) request("POST", "/_bulk_docs", Json.write(body))) {
            if (result.get("error") == null) done++;
        }
        completedChangesCount = done;
        database.setCheckpoint(key, changes.lastKey());
        notifyListeners(null);
    }

    /** One JSON request to the remote; a status other than 2xx is an error. */
    private Object request(String method, String path, String body) throws IOException, CouchbaseLiteException {
        String base = remote.toExternalForm();
        URL url = new URL(base.endsWith("/") ? base.substring(0, base.length() - 1) + path : base + path);
        HttpClientFactory factory = database.getManager().getDefaultHttpClientFactory();
        if (factory == null) factory = new CouchbaseLiteHttpClientFactory(database.getPersistentCookieStore());
        HttpURLConnection connection = factory.openConnection(url);
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (authenticator != null) authenticator.authorize(connection);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            factory.storeCookies(connection);
            if (code / 100 != 2) {
                throw new CouchbaseLiteException(code + " " + connection.getResponseMessage() + " from " + method + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }
}
