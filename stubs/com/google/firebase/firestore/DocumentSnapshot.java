// Stand-in for Cloud Firestore's DocumentSnapshot (no registry serves the Firebase SDK): a
// document's fields as plain values, or mapped onto a model class.
package com.google.firebase.firestore;

import com.google.firebase.LocalFirebase;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Object fields;

    DocumentSnapshot(String id, Object fields) {
        this.id = id;
        this.fields = fields instanceof Map ? fields : null;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return fields != null;
    }

    public Map<String, Object> getData() {
        if (fields == null) return null;
        Map<String, Object> data = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) fields).entrySet()) data.put((String) e.getKey(), LocalFirebase.toPlain(e.getValue()));
        return data;
    }

    public <T> T toObject(Class<T> valueType) {
        return LocalFirebase.convert(fields, valueType);
    }
}
