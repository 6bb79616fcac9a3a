// Stand-in for Firebase Auth's FirebaseAuth (no registry serves the Firebase SDK). It starts
// signed out; signInLocally (called by the FirebaseUI stand-in sign-in screen, or by a test) signs
// a user in for this process, with a uid derived from the e-mail so the same person keeps the same
// uid; signOut signs out.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Local only: signs in the user with this name and e-mail, and returns it. */
    public static FirebaseUser signInLocally(String displayName, String email) {
        FirebaseUser user = new FirebaseUser(uidFor(email), displayName, email);
        synchronized (INSTANCE) {
            INSTANCE.currentUser = user;
        }
        return user;
    }

    private static String uidFor(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.trim().toLowerCase().getBytes(StandardCharsets.UTF_8));
            String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) uid.append(alphabet.charAt((digest[i] & 0xff) % alphabet.length()));
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
