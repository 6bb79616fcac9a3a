// Stand-in for Firebase Realtime Database's Query (no registry serves the Firebase SDK): ordering
// (orderByChild / orderByKey / orderByValue), range (startAt / endAt / equalTo) and limits over
// the local tree, with Firebase's ordering rules (missing values first, then false, true, numbers,
// strings, objects; ties by key), and the value listeners, called on the main thread.
package com.google.firebase.database;

import com.google.firebase.LocalFirebase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final int BY_KEY = 1, BY_CHILD = 2, BY_VALUE = 3;

    final List<String> path;
    private int orderBy;
    private List<String> orderChild;
    private boolean hasStart, hasEnd;
    private Object start, end;
    private int limit;
    private boolean limitLast;

    Query(List<String> path) {
        this.path = path;
    }

    /**
     * Every builder copies the query and overwrites one setting, so repeating an orderBy, a bound
     * or a limit replaces the earlier one, and a limit of zero or below means no limit, where
     * Firebase throws IllegalArgumentException.
     */
    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.start = start;
        q.end = end;
        q.limit = limit;
        q.limitLast = limitLast;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public void keepSynced(boolean keepSynced) {
        // the local tree is always in sync
    }

    public Query orderByChild(String childPath) {
        Query q = copy();
        q.orderBy = BY_CHILD;
        q.orderChild = LocalTree.split(childPath);
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = BY_KEY;
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.orderBy = BY_VALUE;
        return q;
    }

    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limit = limit;
        q.limitLast = false;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        q.limitLast = true;
        return q;
    }

    public Query startAt(String value) {
        return range(value, true, false);
    }

    public Query startAt(double value) {
        return range(LocalFirebase.toNode(value), true, false);
    }

    public Query endAt(String value) {
        return range(value, false, true);
    }

    public Query endAt(double value) {
        return range(LocalFirebase.toNode(value), false, true);
    }

    public Query equalTo(String value) {
        return range(value, true, true);
    }

    public Query equalTo(double value) {
        return range(LocalFirebase.toNode(value), true, true);
    }

    public Query equalTo(boolean value) {
        return range(value, true, true);
    }

    private Query range(Object value, boolean setStart, boolean setEnd) {
        Query q = copy();
        if (setStart) {
            q.hasStart = true;
            q.start = value;
        }
        if (setEnd) {
            q.hasEnd = true;
            q.end = value;
        }
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        LocalTree.addListener(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        LocalTree.addListener(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        LocalTree.removeListener(this, listener);
    }

    /** This query's result in the tree {@code root}: the node itself, or its chosen children in order. */
    Object evaluate(Object root) {
        Object node = LocalTree.nodeAt(root, path);
        if (orderBy == 0 && !hasStart && !hasEnd && limit == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> items = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked") Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
            items.add(entry);
        }
        Collections.sort(items, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = orderBy == BY_KEY ? 0 : compareValues(orderValue(a), orderValue(b));
                return c != 0 ? c : LocalFirebase.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        List<Map.Entry<String, Object>> chosen = new ArrayList<>();
        for (Map.Entry<String, Object> item : items) {
            if (hasStart && compareBound(item, start) < 0) continue;
            if (hasEnd && compareBound(item, end) > 0) continue;
            chosen.add(item);
        }
        if (limit > 0 && chosen.size() > limit) {
            chosen = limitLast ? chosen.subList(chosen.size() - limit, chosen.size()) : chosen.subList(0, limit);
        }
        if (chosen.isEmpty()) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> item : chosen) out.put(item.getKey(), item.getValue());
        return out;
    }

    private Object orderValue(Map.Entry<String, Object> item) {
        if (orderBy == BY_CHILD) return LocalTree.nodeAt(item.getValue(), orderChild);
        if (orderBy == BY_VALUE) return item.getValue();
        // Without an orderBy this is null for every child, so a bounded or limited query sorts by
        // key alone. startAt("a") drops every child, since compareValues(null, "a") ranks 0
        // against 4 and gives -1, while endAt("a") keeps them all; Firebase orders such a query by
        // priority.
        return null;
    }

    private int compareBound(Map.Entry<String, Object> item, Object bound) {
        if (orderBy == BY_KEY) {
            // Under orderByKey a bound that is not a String gives 1, so startAt keeps every child
            // and endAt drops them all, where Firebase throws IllegalArgumentException.
            return bound instanceof String ? LocalFirebase.KEY_ORDER.compare(item.getKey(), (String) bound) : 1;
        }
        return compareValues(orderValue(item), bound);
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (Boolean.FALSE.equals(v)) return 1;
        if (Boolean.TRUE.equals(v)) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }
}
