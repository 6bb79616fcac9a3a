// Stand-in for Firebase Realtime Database's DatabaseReference (no registry serves the Firebase
// SDK): a location in the one local tree; child paths may hold "/", push makes unique
// time-ordered keys, writes change the tree at once and wake the listeners under and above them.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.LocalFirebase;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes change the in-memory tree at once and return an already completed task, unlike Firebase,
 * whose task completes when the server accepts the write. Path strings are not checked for
 * characters Firebase forbids, and updateChildren does not reject a key that is an ancestor of
 * another; it applies the entries in the map's order instead.
 */
public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];

    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(LocalTree.split(pathString));
        return new DatabaseReference(p);
    }

    public DatabaseReference push() {
        return child(nextPushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.subList(0, path.size() - 1));
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public Task<Void> setValue(Object value) {
        LocalTree.write(path, LocalFirebase.toNode(value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> nodes = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> p = new ArrayList<>(path);
            p.addAll(LocalTree.split(e.getKey()));
            paths.add(p);
            nodes.add(LocalFirebase.toNode(e.getValue()));
        }
        LocalTree.write(paths, nodes);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        LocalTree.write(path, null);
        return Tasks.forResult(null);
    }

    /** Firebase's push id: 8 characters of time, then 12 random ones (counted up within one millisecond). */
    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        StringBuilder id = new StringBuilder(new String(timeChars));
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandChars[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            for (; i >= 0 && lastRandChars[i] == 63; i--) lastRandChars[i] = 0;
            if (i >= 0) lastRandChars[i]++;
        }
        for (int i = 0; i < 12; i++) id.append(PUSH_CHARS.charAt(lastRandChars[i]));
        return id.toString();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("local:/");
        for (String key : path) s.append('/').append(key);
        return s.toString();
    }
}
