// Stand-in for Firebase Realtime Database's com.google.firebase.database.FirebaseDatabase: a working
// in-memory JSON tree of this process. Values are stored as maps (sorted by key), lists, strings,
// numbers and booleans (objects are turned into that form through Gson); null removes a value.
// Child listeners hear of added, changed and removed children; listeners run on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new TreeMap<>();
    private final List<Object[]> childListeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Unlike Firebase, which throws when no default FirebaseApp has been initialized, this stub
     * always creates the instance.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, segments(path));
    }

    static List<String> segments(String path) {
        List<String> list = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) list.add(s);
        return list;
    }

    void post(Runnable r) {
        main.post(r);
    }

    /** A copy of the value at the path, or null. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    synchronized void write(List<String> path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Object[] l : childListeners) before.add(read((List<String>) l[0]));
        // Objects are converted through Gson, which reads fields, private ones included, while
        // Firebase maps objects through public getters and public fields.
        Object plain = plain(new Gson().toJsonTree(value));
        Map<String, Object> node = root;
        List<Map<String, Object>> parents = new ArrayList<>();
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                if (plain == null) return;
                next = new TreeMap<String, Object>();
                node.put(path.get(i), next);
            }
            parents.add(node);
            node = (Map<String, Object>) next;
        }
        if (path.isEmpty()) {
            root.clear();
            // A non-map value written at the root leaves the root empty here, while Firebase
            // stores a plain value at the root.
            if (plain instanceof Map) root.putAll((Map<String, Object>) plain);
        } else if (plain == null) {
            node.remove(path.get(path.size() - 1));
            // Empty parents disappear, as in Firebase.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                node = parents.get(i);
            }
        } else {
            // Lists are kept as lists here, while Firebase stores arrays as objects keyed by index
            // and may read them back as maps when the indexes are sparse.
            node.put(path.get(path.size() - 1), plain);
        }
        for (int i = 0; i < childListeners.size(); i++) {
            Object[] l = childListeners.get(i);
            notify((ChildEventListener) l[1], before.get(i), read((List<String>) l[0]));
        }
    }

    synchronized void watch(List<String> path, ChildEventListener listener) {
        childListeners.add(new Object[]{path, listener});
        notify(listener, null, read(path));
    }

    synchronized void unwatch(ChildEventListener listener) {
        for (int i = childListeners.size() - 1; i >= 0; i--) if (childListeners.get(i)[1] == listener) childListeners.remove(i);
    }

    private void notify(final ChildEventListener listener, Object before, Object after) {
        final Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : new TreeMap<String, Object>();
        final Map<String, Object> now = after instanceof Map ? (Map<String, Object>) after : new TreeMap<String, Object>();
        if (old.equals(now)) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, Object> e : old.entrySet()) {
                    if (!now.containsKey(e.getKey())) listener.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
                }
                String previous = null;
                for (Map.Entry<String, Object> e : now.entrySet()) {
                    DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                    if (!old.containsKey(e.getKey())) listener.onChildAdded(snapshot, previous);
                    else if (!old.get(e.getKey()).equals(e.getValue())) listener.onChildChanged(snapshot, previous);
                    previous = e.getKey();
                }
            }
        });
    }

    private static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> copy = new TreeMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) copy.put(e.getKey(), copy(e.getValue()));
            return copy;
        }
        if (node instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object o : (List<?>) node) copy.add(copy(o));
            return copy;
        }
        return node;
    }

    private static Object plain(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                Object v = plain(e.getValue());
                if (v != null) map.put(e.getKey(), v);
            }
            return map.isEmpty() ? null : map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) json) list.add(plain(e));
            return list;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9e15 ? (Object) (long) d : (Object) d;
        }
        return p.getAsString();
    }
}
