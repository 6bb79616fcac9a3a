// Part of the Firebase Realtime Database stand-in (no registry serves the Firebase SDK): the one
// local tree of the whole process (whatever URL FirebaseDatabase.getInstance is given), filled
// from the seed file, with the registered value listeners it notifies after each write.
package com.google.firebase.database;

import com.google.firebase.LocalFirebase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The tree is held only in this process's memory: nothing reaches a server or outlives the run, so
 * no write is refused and no listener is ever cancelled, unlike Firebase, which can refuse writes
 * and call onCancelled on a permission error.
 */
final class LocalTree {

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean keep;
        Object delivered;

        Registration(Query query, ValueEventListener listener, boolean keep) {
            this.query = query;
            this.listener = listener;
            this.keep = keep;
        }
    }

    private static Object root;
    private static boolean loaded;
    private static final List<Registration> registrations = new ArrayList<>();

    private LocalTree() {
    }

    /** Puts the tree back to the seed's content and drops every listener. */
    static synchronized void reset() {
        root = LocalFirebase.seedSection("database");
        if (((Map<?, ?>) root).isEmpty()) root = null;
        loaded = true;
        registrations.clear();
    }

    private static Object root() {
        if (!loaded) reset();
        return root;
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        if (path == null) return out;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) out.add(part);
        }
        return out;
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    static synchronized Object get(List<String> path) {
        return nodeAt(root(), path);
    }

    /** Writes each node at its path (null removes), as one change, then tells the listeners. */
    static synchronized void write(List<List<String>> paths, List<Object> nodes) {
        Object newRoot = root();
        for (int i = 0; i < paths.size(); i++) newRoot = setIn(newRoot, paths.get(i), 0, nodes.get(i));
        root = newRoot;
        for (Registration r : registrations) {
            Object now = r.query.evaluate(root);
            if (!Objects.equals(now, r.delivered)) deliver(r, now);
        }
    }

    static void write(List<String> path, Object node) {
        write(Arrays.asList(path), Arrays.asList(node));
    }

    private static Object setIn(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> copy = new TreeMap<>(LocalFirebase.KEY_ORDER);
        if (node instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) node;
            copy.putAll(map);
        }
        String key = path.get(i);
        Object child = setIn(copy.get(key), path, i + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    static synchronized void addListener(Query query, ValueEventListener listener, boolean keep) {
        Object node = query.evaluate(root());
        Registration r = new Registration(query, listener, keep);
        if (keep) registrations.add(r);
        deliver(r, node);
    }

    static synchronized void removeListener(Query query, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.query.getRef().path.equals(query.getRef().path)) registrations.remove(i);
        }
    }

    private static void deliver(final Registration r, Object node) {
        r.delivered = node;
        final DataSnapshot snapshot = new DataSnapshot(r.query.getRef(), node);
        LocalFirebase.postToMain(new Runnable() {
            @Override
            public void run() {
                boolean live;
                synchronized (LocalTree.class) {
                    live = !r.keep || registrations.contains(r);
                }
                if (live) r.listener.onDataChange(snapshot);
            }
        });
    }
}
