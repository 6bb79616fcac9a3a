// Stand-in for Firebase Realtime Database's DataSnapshot (no registry serves the Firebase SDK): an
// immutable copy of the data at a location (or a query's chosen children, in query order), read
// as plain values or mapped onto model classes (no-arg constructor, setters or fields; unknown
// children ignored; numbers converted).
package com.google.firebase.database;

import com.google.firebase.LocalFirebase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return LocalFirebase.toPlain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return LocalFirebase.convert(node, valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), LocalTree.nodeAt(node, LocalTree.split(path)));
    }

    public boolean hasChild(String path) {
        return LocalTree.nodeAt(node, LocalTree.split(path)) != null;
    }

    public boolean hasChildren() {
        return node instanceof Map && !((Map<?, ?>) node).isEmpty();
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
