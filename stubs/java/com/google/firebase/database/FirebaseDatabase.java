/*
 * Stand-in for the Firebase Realtime Database client. Its server can't be had here, so this keeps
 * the whole database in memory, as one tree shared by every reference in the process, with just
 * the members that the app and FirebaseUI call. Writes change the tree at once; every listener
 * whose data a write changed is told later on the main thread, as the real client delivers
 * events, and never from inside setValue.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    private long lastPushTime;
    private final List<Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** A copy of the data at path, or null where there is none. */
    Object get(List<String> path) {
        return copy(walk(root, path));
    }

    /** What lies below node at path, or null where there is nothing. */
    static Object walk(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    void set(List<String> path, Object value) {
        root = replace(root, path, 0, copy(value));
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.update();
        }
    }

    /** Keys of new children that sort in the order they were made, like the real push ids. */
    String pushKey() {
        // These keys hold only the time in base 36, bumped by one so that keys made in the same
        // millisecond still differ, unlike Firebase's twenty-character ids, which add random
        // characters.
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return "-" + Long.toString(lastPushTime, 36);
    }

    void listen(Query query, Object listener, boolean childEvents, boolean once) {
        Registration registration = new Registration(query, listener, childEvents);
        if (!once) {
            registrations.add(registration);
        }
        registration.update();
    }

    /**
     * The query is ignored here: a listener is dropped from every query it was added to, while
     * Firebase removes it only from the query removeEventListener was called on.
     */
    void stopListening(Object listener, boolean childEvents) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.childEvents == childEvents) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    /** The tree with value put at path; empty nodes are dropped, as the database stores none. */
    private static Object replace(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> children = new TreeMap<>();
        if (node instanceof Map) {
            children.putAll(castMap(node));
        }
        String key = path.get(depth);
        Object child = replace(children.get(key), path, depth + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : children;
    }

    /** A deep copy, with maps kept in key order, whole numbers as Long and other numbers as Double. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            // Keys sort here as plain strings, so "10" comes before "9", while Firebase puts keys
            // that are whole numbers first, in numeric order.
            Map<String, Object> children = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(entry.getValue());
                if (child != null) {
                    children.put(entry.getKey().toString(), child);
                }
            }
            return children.isEmpty() ? null : children;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** One listener on one query, with what it was last told. */
    private static class Registration {

        final Query query;
        final Object listener;
        final boolean childEvents;
        boolean active = true;
        boolean told;
        Object lastValue;
        final List<String> shownKeys = new ArrayList<>();
        Map<String, Object> shownChildren = new LinkedHashMap<>();

        Registration(Query query, Object listener, boolean childEvents) {
            this.query = query;
            this.listener = listener;
            this.childEvents = childEvents;
        }

        void update() {
            if (!childEvents) {
                Object value = query.value();
                if (!told || !Objects.equals(value, lastValue)) {
                    told = true;
                    lastValue = value;
                    DataSnapshot snapshot = new DataSnapshot(query.getRef(), value);
                    deliver(() -> ((ValueEventListener) listener).onDataChange(snapshot));
                }
            } else {
                updateChildren((ChildEventListener) listener);
            }
        }

        /** Tells the listener how its list of children changed, keeping its order in step. */
        private void updateChildren(ChildEventListener childListener) {
            Map<String, Object> children = query.children();
            for (String key : new ArrayList<>(shownKeys)) {
                if (!children.containsKey(key)) {
                    shownKeys.remove(key);
                    DataSnapshot snapshot = snapshot(key, shownChildren.get(key));
                    deliver(() -> childListener.onChildRemoved(snapshot));
                }
            }
            int index = 0;
            String previous = null;
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                String key = entry.getKey();
                String previousKey = previous;
                DataSnapshot snapshot = snapshot(key, entry.getValue());
                int shownAt = shownKeys.indexOf(key);
                if (shownAt < 0) {
                    shownKeys.add(index, key);
                    deliver(() -> childListener.onChildAdded(snapshot, previousKey));
                } else {
                    if (!Objects.equals(shownChildren.get(key), entry.getValue())) {
                        deliver(() -> childListener.onChildChanged(snapshot, previousKey));
                    }
                    if (shownAt != index) {
                        shownKeys.add(index, shownKeys.remove(shownAt));
                        deliver(() -> childListener.onChildMoved(snapshot, previousKey));
                    }
                }
                previous = key;
                index++;
            }
            shownChildren = children;
        }

        private DataSnapshot snapshot(String key, Object value) {
            return new DataSnapshot(query.getRef().child(key), value);
        }

        private void deliver(Runnable event) {
            post(() -> {
                if (active) {
                    event.run();
                }
            });
        }
    }
}
