// Stand-in for the Firebase Realtime Database client (its server can't be had here); see FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The children of a place, ordered by a child's value and kept between startAt and endAt. */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final Object start, end;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, Object start, Object end) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, start, end);
    }

    /**
     * Only String bounds are taken here, while Firebase also takes numbers and booleans and an
     * optional key for ties.
     */
    public Query startAt(String value) {
        return new Query(database, path, orderByChild, value, end);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderByChild, start, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, false, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, listener, true, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.stopListening(listener, true);
    }

    /** What a value listener on this query is given: the matching children in order. */
    Object value() {
        if (orderByChild == null && start == null && end == null) {
            return database.get(path);
        }
        Map<String, Object> children = children();
        return children.isEmpty() ? null : children;
    }

    Map<String, Object> children() {
        Object node = database.get(path);
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (node instanceof Map) {
            entries.addAll(FirebaseDatabase.castMap(node).entrySet());
        }
        // Keys come in order from the tree, and the sort is stable, so ties stay in key order.
        entries.sort((a, b) -> compare(orderValue(a), orderValue(b)));
        Map<String, Object> children = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            Object value = orderValue(entry);
            if ((start == null || compare(value, start) >= 0) && (end == null || compare(value, end) <= 0)) {
                children.put(entry.getKey(), entry.getValue());
            }
        }
        return children;
    }

    private Object orderValue(Map.Entry<String, Object> entry) {
        // With no orderByChild, this stub orders by key, while Firebase orders such a bounded
        // query by priority.
        if (orderByChild == null) {
            return entry.getKey();
        }
        return new DataSnapshot(null, entry.getValue()).child(orderByChild).getValue();
    }

    /** The database's order of values: null, then booleans, numbers, strings and nodes. */
    private static int compare(Object a, Object b) {
        int byType = Integer.compare(rank(a), rank(b));
        if (byType != 0 || a == null || a instanceof Map) {
            return byType;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof Boolean ? Boolean.compare((Boolean) a, (Boolean) b) : a.toString().compareTo(b.toString());
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        return value instanceof String ? 3 : 4;
    }
}
