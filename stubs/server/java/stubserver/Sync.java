// Part of the stand-in server for the app's backend, written for this app: the sync service at /syncdb
// (the Sync Gateway the app's Couchbase Lite replicates with). HTTP Basic auth as user_<deviceUserId>
// (password the same); GET /syncdb/, GET /syncdb/_changes (the documents of the user's channels) and
// POST /syncdb/_bulk_docs (new_edits false: stored as given, then processed as the real service does).
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import static stubserver.Store.bool;
import static stubserver.Store.items;

class Sync implements HttpHandler {

	final Store store;

	Sync(Store store) {
		this.store = store;
	}

	public void handle(HttpExchange ex) throws IOException {
		synchronized (store) {
			Map<String, Object> user = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
			if (user == null) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"syncdb\"");
				StubServer.send(ex, 401, "application/json", "{\"error\":\"Unauthorized\",\"reason\":\"Login required\"}");
				return;
			}
			String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
			// Only these three routes are served; any other request, such as _revs_diff, _bulk_get
			// or a _local checkpoint, gets 404 here, while Sync Gateway answers those.
			if (ex.getRequestMethod().equals("GET") && (path.equals("/syncdb") || path.equals("/syncdb/")))
				StubServer.send(ex, 200, "application/json", "{\"db_name\":\"syncdb\"}");
			else if (ex.getRequestMethod().equals("GET") && path.equals("/syncdb/_changes"))
				StubServer.send(ex, 200, "application/json", changes(user, query == null ? "" : query));
			else if (ex.getRequestMethod().equals("POST") && path.equals("/syncdb/_bulk_docs"))
				StubServer.send(ex, 201, "application/json", bulkDocs(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			else
				StubServer.send(ex, 404, "application/json", "{\"error\":\"not_found\"}");
		}
	}

	/** The known device user named user_<id> with the password user_<id>, or null. */
	Map<String, Object> authenticate(String header) {
		if (header == null || !header.startsWith("Basic "))
			return null;
		String[] up = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		// Accepts only a name of the form user_<id> whose password is the same string, unlike Sync
		// Gateway, which checks the password stored for a configured user.
		if (up.length < 2 || !up[0].equals(up[1]) || !up[0].startsWith("user_"))
			return null;
		return store.user(up[0].substring(5));
	}

	/** Every document of the user's channels changed after since, in sequence order. */
	String changes(Map<String, Object> user, String query) {
		long since = 0;
		boolean includeDocs = false;
		// Reads only since and include_docs, so a feed=longpoll or feed=continuous request still
		// gets one immediate answer here, where Sync Gateway would wait for changes or keep
		// streaming them.
		for (String p : query.split("&")) {
			if (p.startsWith("since="))
				since = Long.parseLong(p.substring(6));
			includeDocs |= p.equals("include_docs=true");
		}
		List<String> channels = store.channels(user);
		List<Store.Doc> docs = new ArrayList<>();
		for (Store.Doc d : store.docs.values())
			if (d.seq > since && items(d.body.get("channels")).stream().anyMatch(channels::contains))
				docs.add(d);
		docs.sort((a, b) -> Long.compare(a.seq, b.seq));
		List<Object> results = new ArrayList<>();
		for (Store.Doc d : docs) {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("seq", d.seq);
			r.put("id", d.id);
			r.put("changes", List.of(Map.of("rev", d.rev)));
			if (d.deleted)
				r.put("deleted", true);
			if (includeDocs) {
				Map<String, Object> doc = new LinkedHashMap<>();
				doc.put("_id", d.id);
				doc.put("_rev", d.rev);
				if (d.deleted)
					doc.put("_deleted", true);
				doc.putAll(d.body);
				r.put("doc", doc);
			}
			results.add(r);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("results", results);
		m.put("last_seq", store.lastSeq);
		return Json.write(m);
	}

	/** Stores the pushed revisions, then processes pushed surveys and rewards as new server revisions. */
	@SuppressWarnings("unchecked")
	String bulkDocs(String json) {
		Map<String, Object> req = (Map<String, Object>) Json.parse(json);
		List<Object> result = new ArrayList<>();
		List<Store.Doc> stored = new ArrayList<>();
		for (Object o : items(req.get("docs"))) {
			Map<String, Object> doc = (Map<String, Object>) o, body = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : doc.entrySet())
				if (!e.getKey().startsWith("_"))
					body.put(e.getKey(), e.getValue());
			String id = (String) doc.get("_id"), rev = (String) doc.get("_rev");
			Store.Doc d = rev == null ? store.put(id, body) : store.store(id, rev, bool(doc.get("_deleted")), body);
			if (d.body == body)
				stored.add(d);
			result.add(Map.of("id", id, "rev", rev == null ? d.rev : rev));
		}
		Date now = new Date();
		for (Store.Doc d : stored) {
			if (d.deleted || !bool(d.body.get("serverSync")))
				continue;
			Map<String, Object> b = new LinkedHashMap<>(d.body);
			if (d.id.startsWith("qnrData_") && !"submitted".equals(b.get("status"))) {
				store.processSurvey(d.id, b, now);
				store.put(d.id, b);
			} else if (d.id.startsWith("reward_")) {
				if (b.get("rewardId") == null || b.get("rewardId").toString().isEmpty())
					b.put("rewardId", String.valueOf(store.nextRewardId++));
				if (bool(b.get("redeemed")) && b.get("redeemedDate") == null)
					b.put("redeemedDate", Store.fmt(now, Store.DATE));
				b.put("serverSync", false);
				store.put(d.id, b);
			}
		}
		return Json.write(result);
	}
}
