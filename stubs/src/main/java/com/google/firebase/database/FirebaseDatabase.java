// Stand-in for the Firebase Realtime Database (a cloud service): one JSON-like tree in memory for
// the process, with values kept as Firebase keeps them (maps, Long, Double, String, Boolean). It starts
// with the JSON object in the file the system property firebase.database.file names (unset: empty).
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    // The whole tree; null while the database is empty.
    private static Object root;

    // Firebase's key order: 32-bit integer keys first, numerically, then the rest as strings.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    /**
     * No FirebaseApp is needed here, unlike Firebase, which throws IllegalStateException when the
     * default app was not initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String name = System.getProperty("firebase.database.file");
            try {
                root = name == null ? null : normalize(fromJson(new JSONObject(
                        new String(Files.readAllBytes(new File(name).toPath()), "UTF-8"))));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Can't read the database file " + name, e);
            }
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    // JSON objects become maps; other values stay as they are.
    private static Object fromJson(Object value) throws JSONException {
        if (!(value instanceof JSONObject)) {
            return value;
        }
        JSONObject json = (JSONObject) value;
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    /**
     * Any path is accepted here, while Firebase throws DatabaseException on '.', '#', '$', '[' or
     * ']' in it.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(split(path));
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<String>(Arrays.asList(path.split("/")));
        keys.removeAll(Collections.singleton(""));
        return keys;
    }

    // Writes value at path; null removes the node, and parents left empty go with it.
    static synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, normalize(value));
    }

    // A copy of the value at path, maps ordered by key; null when there is no node.
    static synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    // Whole numbers become Long, other numbers Double; maps drop null children, empty maps vanish.
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) {
                    map.put(String.valueOf(e.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && Math.abs(d) < 0x1p63 ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        return value;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        List<String> keys = new ArrayList<String>();
        for (Object key : map.keySet()) {
            keys.add((String) key);
        }
        Collections.sort(keys, KEY_ORDER);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String key : keys) {
            out.put(key, copy(map.get(key)));
        }
        return out;
    }

    private static Integer asInt(String key) {
        try {
            Integer i = Integer.valueOf(key);
            return i.toString().equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
