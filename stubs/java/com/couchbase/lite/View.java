// Stand-in for Couchbase Lite 1.x, written for this app, with only the members the app calls.
package com.couchbase.lite;

import com.couchbase.lite.support.Json;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A map view. The index is not stored: each query runs the map function over every document that
 * is not deleted and sorts the rows by key as Couchbase Lite collates JSON
 * (null < false < true < numbers < strings < arrays < objects), then by document id.
 */
public class View {
    private static final Collator STRINGS = Collator.getInstance(Locale.US);

    final Database database;
    private Mapper mapper;
    private String version;

    View(Database database) {
        this.database = database;
    }

    /** Sets the map function; true when it is new or its version changed. */
    public boolean setMap(Mapper mapper, String version) {
        boolean changed = this.mapper == null || !version.equals(this.version);
        this.mapper = mapper;
        this.version = version;
        return changed;
    }

    public Query createQuery() {
        return new Query(this);
    }

    @SuppressWarnings("unchecked")
    List<QueryRow> run() {
        final List<QueryRow> rows = new ArrayList<>();
        for (final String[] doc : database.liveDocs()) {
            mapper.map((Map<String, Object>) Json.parse(doc[1]), new Emitter() {
                @Override
                public void emit(Object key, Object value) {
                    rows.add(new QueryRow(database, doc[0], key, value));
                }
            });
        }
        rows.sort((a, b) -> {
            int c = collate(a.getKey(), b.getKey());
            return c != 0 ? c : a.getDocumentId().compareTo(b.getDocumentId());
        });
        return rows;
    }

    private static int rank(Object o) {
        if (o == null) return 0;
        if (o instanceof Boolean) return (Boolean) o ? 2 : 1;
        if (o instanceof Number) return 3;
        if (o instanceof List) return 5;
        if (o instanceof Map) return 6;
        return 4;
    }

    static int collate(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        switch (ra) {
            case 3:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 4:
                return STRINGS.compare(a.toString(), b.toString());
            case 5: {
                Iterator<?> ia = ((List<?>) a).iterator(), ib = ((List<?>) b).iterator();
                while (ia.hasNext() && ib.hasNext()) {
                    int c = collate(ia.next(), ib.next());
                    if (c != 0) return c;
                }
                return Boolean.compare(ia.hasNext(), ib.hasNext());
            }
            case 6: {
                Iterator<? extends Map.Entry<?, ?>> ia = ((Map<?, ?>) a).entrySet().iterator();
                Iterator<? extends Map.Entry<?, ?>> ib = ((Map<?, ?>) b).entrySet().iterator();
                while (ia.hasNext() && ib.hasNext()) {
                    Map.Entry<?, ?> ea = ia.next(), eb = ib.next();
                    int c = STRINGS.compare(String.valueOf(ea.getKey()), String.valueOf(eb.getKey()));
                    if (c == 0) c = collate(ea.getValue(), eb.getValue());
                    if (c != 0) return c;
                }
                return Boolean.compare(ia.hasNext(), ib.hasNext());
            }
            default:
                return 0;
        }
    }
}
