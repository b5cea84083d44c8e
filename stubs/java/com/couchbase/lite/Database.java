// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls
// (plus the few the other parts of this stand-in use).
package com.couchbase.lite;

import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.support.Json;
import com.couchbase.lite.support.PersistentCookieStore;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A document database kept in the folder {files dir}/{name}:
 * <ul>
 * <li>docs/{URL-encoded doc id}.json, one file per document, two lines:
 *   line 1 {"seq":local sequence,"rev":"gen-md5","deleted":bool,"local":bool (saved here, not pulled)},
 *   line 2 the current revision's body {"_id":..,"_rev":..,...} ({"_id","_rev","_deleted":true} for a deleted one);</li>
 * <li>checkpoints.json: {"pull {remote url}": last_seq of the server, "push {remote url}": last local seq pushed}.</li>
 * </ul>
 * All documents are kept in memory too; a write replaces its file through a temporary file.
 */
public class Database {
    private final String name;
    private final File dir;
    private final File docsDir;
    private final File checkpointFile;
    private Manager manager;
    private final Map<String, Rec> docs = new HashMap<>();
    private final Map<String, Document> documents = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();
    private final Map<String, Object> checkpoints;
    private final List<LiveQuery> liveQueries = new CopyOnWriteArrayList<>();
    private final PersistentCookieStore cookieStore = new PersistentCookieStore();
    private ExecutorService queryExecutor;
    private long lastSeq;
    private boolean deleted;

    /** One stored revision (immutable, so readers may keep it outside the lock). */
    static final class Rec {
        final long seq;
        final String rev;
        final boolean deleted;
        final boolean local;
        final String json;

        Rec(long seq, String rev, boolean deleted, boolean local, String json) {
            this.seq = seq;
            this.rev = rev;
            this.deleted = deleted;
            this.local = local;
            this.json = json;
        }
    }

    @SuppressWarnings("unchecked")
    Database(String name, File dir) throws CouchbaseLiteException {
        this.name = name;
        this.dir = dir;
        docsDir = new File(dir, "docs");
        checkpointFile = new File(dir, "checkpoints.json");
        if (!docsDir.isDirectory() && !docsDir.mkdirs()) throw new CouchbaseLiteException("500 cannot create " + docsDir);
        try {
            File[] files = docsDir.listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (!f.getName().endsWith(".json")) continue;
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                int nl = text.indexOf('\n');
                Map<String, Object> meta = (Map<String, Object>) Json.parse(text.substring(0, nl));
                String json = text.substring(nl + 1).trim();
                String id = (String) ((Map<String, Object>) Json.parse(json)).get("_id");
                long seq = ((Number) meta.get("seq")).longValue();
                docs.put(id, new Rec(seq, (String) meta.get("rev"), Boolean.TRUE.equals(meta.get("deleted")),
                        Boolean.TRUE.equals(meta.get("local")), json));
                lastSeq = Math.max(lastSeq, seq);
            }
            checkpoints = checkpointFile.exists()
                    ? (Map<String, Object>) Json.parse(new String(Files.readAllBytes(checkpointFile.toPath()), StandardCharsets.UTF_8))
                    : new LinkedHashMap<String, Object>();
        } catch (IOException | RuntimeException e) {
            throw new CouchbaseLiteException("500 cannot read database " + dir, e);
        }
    }

    void setManager(Manager manager) {
        this.manager = manager;
    }

    public Manager getManager() {
        return manager;
    }

    public synchronized Document getDocument(String documentId) {
        Document doc = documents.get(documentId);
        if (doc == null) {
            doc = new Document(this, documentId);
            documents.put(documentId, doc);
        }
        return doc;
    }

    public synchronized View getView(String viewName) {
        View view = views.get(viewName);
        if (view == null) {
            view = new View(this);
            views.put(viewName, view);
        }
        return view;
    }

    public Replication createPullReplication(URL remote) {
        return new Replication(this, remote, true);
    }

    public Replication createPushReplication(URL remote) {
        return new Replication(this, remote, false);
    }

    public PersistentCookieStore getPersistentCookieStore() {
        return cookieStore;
    }

    /** Bytes the database's files take on disk. */
    public long totalDataSize() {
        long size = checkpointFile.length();
        File[] files = docsDir.listFiles();
        for (File f : files == null ? new File[0] : files) size += f.length();
        return size;
    }

    /** Removes every document and file; the Manager opens a new, empty database under this name afterwards. */
    public void delete() throws CouchbaseLiteException {
        synchronized (this) {
            deleted = true;
            docs.clear();
            documents.clear();
            checkpoints.clear();
            liveQueries.clear();
            if (queryExecutor != null) queryExecutor.shutdown();
        }
        Manager.closed(this);
        if (!deleteFiles(dir)) throw new CouchbaseLiteException("500 cannot delete " + dir);
    }

    private static boolean deleteFiles(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) deleteFiles(child);
        return file.delete() || !file.exists();
    }

    // ---- used by Document, View and LiveQuery ----

    synchronized Rec rec(String documentId) {
        return docs.get(documentId);
    }

    /** The bodies of all documents that are not deleted, as [id, json]. */
    synchronized List<String[]> liveDocs() {
        List<String[]> list = new ArrayList<>();
        for (Map.Entry<String, Rec> e : docs.entrySet()) {
            if (!e.getValue().deleted) list.add(new String[]{e.getKey(), e.getValue().json});
        }
        return list;
    }

    /** Saves a new revision on top of the one named by properties._rev (409 when that is not the current one). */
    @SuppressWarnings("unchecked")
    SavedRevision put(Document document, Map<String, Object> properties) throws CouchbaseLiteException {
        String id = document.getId();
        Map<String, Object> body;
        synchronized (this) {
            if (deleted) throw new CouchbaseLiteException("404 database deleted");
            Rec cur = docs.get(id);
            Object prev = properties.get("_rev");
            String curRev = cur == null ? null : cur.rev;
            if ((cur != null && !cur.deleted) ? !curRev.equals(prev) : (prev != null && !prev.equals(curRev))) {
                throw new CouchbaseLiteException("409 conflict: " + id + " is at revision " + curRev + ", not " + prev);
            }
            Map<String, Object> content = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : properties.entrySet()) {
                // Every key that starts with an underscore is dropped before saving. A "_deleted":
                // true property therefore does not delete the document here, and "_attachments"
                // are not stored. Couchbase Lite differs: it saves such a put as a deletion and
                // keeps the attachments.
                if (!e.getKey().startsWith("_")) content.put(e.getKey(), e.getValue());
            }
            String contentJson = Json.write(content);
            String rev = (curRev == null ? 1 : generation(curRev) + 1) + "-" + md5((curRev == null ? "" : curRev) + contentJson);
            body = new LinkedHashMap<>();
            body.put("_id", id);
            body.put("_rev", rev);
            body.putAll(content);
            String json = Json.write(body);
            try {
                write(id, new Rec(lastSeq + 1, rev, false, true, json));
            } catch (IOException e) {
                throw new CouchbaseLiteException("500 cannot save " + id, e);
            }
            lastSeq++;
            body = (Map<String, Object>) Json.parse(json);
        }
        changed();
        return new SavedRevision(body);
    }

    synchronized void addLiveQuery(LiveQuery query) {
        if (!deleted && !liveQueries.contains(query)) liveQueries.add(query);
    }

    synchronized void runInBackground(Runnable task) {
        if (deleted) return;
        if (queryExecutor == null) {
            queryExecutor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "CBL " + name + " queries");
                t.setDaemon(true);
                return t;
            });
        }
        queryExecutor.execute(task);
    }

    /** Tells the started live queries to run again. */
    private void changed() {
        for (LiveQuery query : liveQueries) query.update();
    }

    // ---- used by the replicator ----

    public synchronized long getCheckpoint(String key) {
        Object value = checkpoints.get(key);
        return value == null ? 0 : Long.parseLong(value.toString());
    }

    public synchronized void setCheckpoint(String key, long value) throws IOException {
        if (deleted) return;
        checkpoints.put(key, value);
        writeFile(checkpointFile, Json.write(checkpoints));
    }

    /** Local revisions saved after sequence {@code since}, by sequence, as their bodies. */
    @SuppressWarnings("unchecked")
    public synchronized TreeMap<Long, Map<String, Object>> localChangesSince(long since) {
        TreeMap<Long, Map<String, Object>> changes = new TreeMap<>();
        for (Rec r : docs.values()) {
            if (r.local && r.seq > since) changes.put(r.seq, (Map<String, Object>) Json.parse(r.json));
        }
        return changes;
    }

    /** Stores pulled documents as they are (their _rev becomes the current revision; _deleted removes them). */
    public void storeRemote(List<Map<String, Object>> pulled) throws IOException {
        boolean any = false;
        synchronized (this) {
            if (deleted) return;
            for (Map<String, Object> doc : pulled) {
                String id = (String) doc.get("_id");
                String rev = (String) doc.get("_rev");
                boolean gone = Boolean.TRUE.equals(doc.get("_deleted"));
                Rec cur = docs.get(id);
                if ((cur != null && rev.equals(cur.rev)) || (cur == null && gone)) continue;
                if (gone) {
                    doc = new LinkedHashMap<>();
                    doc.put("_id", id);
                    doc.put("_rev", rev);
                    doc.put("_deleted", true);
                }
                // Only the current revision of each document is kept. A pulled revision replaces
                // whatever is stored, including a local revision that has not been pushed yet (its
                // local flag becomes false). Couchbase Lite differs: it keeps a revision tree and
                // stores both sides of a conflict as branches.
                write(id, new Rec(lastSeq + 1, rev, gone, false, Json.write(doc)));
                lastSeq++;
                any = true;
            }
        }
        if (any) changed();
    }

    // ---- files ----

    private void write(String id, Rec rec) throws IOException {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("seq", rec.seq);
        meta.put("rev", rec.rev);
        meta.put("deleted", rec.deleted);
        meta.put("local", rec.local);
        writeFile(new File(docsDir, URLEncoder.encode(id, "UTF-8") + ".json"), Json.write(meta) + "\n" + rec.json + "\n");
        docs.put(id, rec);
    }

    private static void writeFile(File file, String text) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static int generation(String rev) {
        return Integer.parseInt(rev.substring(0, rev.indexOf('-')));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
