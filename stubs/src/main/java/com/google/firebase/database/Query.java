// Stand-in for a Firebase Realtime Database query: reads a node of the in-memory tree, its
// children in key order or, after orderByValue, in Firebase's value order, optionally the last n.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    // null, false, true, numbers, strings, then objects; Collections.sort is stable, so ties
    // keep the key order the children arrive in.
    private static final Comparator<Map.Entry<String, Object>> VALUE_ORDER = new Comparator<Map.Entry<String, Object>>() {
        @Override
        public int compare(Map.Entry<String, Object> x, Map.Entry<String, Object> y) {
            Object a = x.getValue();
            Object b = y.getValue();
            int r = rank(a) - rank(b);
            if (r != 0) {
                return r;
            }
            if (a instanceof Number) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return a instanceof String ? ((String) a).compareTo((String) b) : 0;
        }
    };

    final List<String> path;
    private final boolean byValue;
    // 0: no limit
    private final int limit;

    Query(List<String> path, boolean byValue, int limit) {
        this.path = path;
        this.byValue = byValue;
        this.limit = limit;
    }

    public Query orderByValue() {
        return new Query(path, true, limit);
    }

    public Query limitToLast(int limit) {
        return new Query(path, byValue, limit);
    }

    // Reads the node now and hands the snapshot to the listener on the main thread.
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1),
                select(FirebaseDatabase.read(path)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Object select(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<Map.Entry<String, Object>>(((Map<String, Object>) value).entrySet());
        if (byValue) {
            Collections.sort(children, VALUE_ORDER);
        }
        int from = limit > 0 ? Math.max(0, children.size() - limit) : 0;
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : children.subList(from, children.size())) {
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    private static int rank(Object v) {
        if (v == null || v instanceof Boolean) {
            return v == null ? 0 : (Boolean) v ? 2 : 1;
        }
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }
}
