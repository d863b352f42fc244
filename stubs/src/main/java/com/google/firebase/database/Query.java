// Stand-in for a Firebase Realtime Database query: reads a node of the in-memory tree, its
// children in key order or, after orderByChild, in Firebase's value order of the named field under
// each child, optionally the last n.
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
    private static final Comparator<Object> VALUE_ORDER = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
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
    // the field compared under each child after orderByChild, else null
    private final String child;
    // 0: no limit
    private final int limit;

    Query(List<String> path, String child, int limit) {
        this.path = path;
        this.child = child;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, limit);
    }

    /**
     * Any limit is accepted here, and 0 or less means none, while Firebase throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToLast(int limit) {
        return new Query(path, child, limit);
    }

    // Reads the node now and hands the snapshot to the listener on the main thread.
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        // This stub never calls onCancelled, while Firebase does when the read is refused.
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
        if (child != null) {
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> x, Map.Entry<String, Object> y) {
                    return VALUE_ORDER.compare(sortValue(x.getValue()), sortValue(y.getValue()));
                }
            });
        }
        int from = limit > 0 ? Math.max(0, children.size() - limit) : 0;
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : children.subList(from, children.size())) {
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    // A child without the field sorts as null.
    private Object sortValue(Object value) {
        return value instanceof Map ? ((Map<?, ?>) value).get(child) : null;
    }

    private static int rank(Object v) {
        if (v == null || v instanceof Boolean) {
            return v == null ? 0 : (Boolean) v ? 2 : 1;
        }
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }
}
