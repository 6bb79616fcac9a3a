// Stand-in for Cloud Firestore's FirebaseFirestore (no registry serves the Firebase SDK): reads
// the documents of the seed file firebase-seed.json ("firestore" section: document path -> fields).
package com.google.firebase.firestore;

import com.google.firebase.LocalFirebase;

import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    final Map<String, Object> documents;

    private FirebaseFirestore(Map<String, Object> documents) {
        this.documents = documents;
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore(LocalFirebase.seedSection("firestore"));
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
