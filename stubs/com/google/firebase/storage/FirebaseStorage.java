// Stand-in for Cloud Storage for Firebase's FirebaseStorage (no registry serves the Firebase SDK):
// the bucket is the folder firebase-storage in the app's files dir.
package com.google.firebase.storage;

import com.google.firebase.LocalFirebase;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    File bucket() {
        return new File(LocalFirebase.appContext().getFilesDir(), "firebase-storage");
    }
}
