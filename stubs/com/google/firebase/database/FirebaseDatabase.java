// Stand-in for Firebase Realtime Database's FirebaseDatabase (no registry serves the Firebase SDK):
// every instance, whatever URL it is given (the code's URLs are placeholders of a hosted service),
// reads and writes the one local tree of the process, which starts from the seed file
// firebase-seed.json ("database" section). Tests put it back with resetToSeed().
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public static FirebaseDatabase getInstance(String url) {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(LocalTree.split(path));
    }

    /** Local only: puts the tree back to the seed's content and drops every listener. */
    public static void resetToSeed() {
        LocalTree.reset();
    }
}
