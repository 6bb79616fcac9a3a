// Stand-in for Firebase Realtime Database's DatabaseException (no registry serves the Firebase SDK):
// thrown when a value cannot be stored or mapped onto a class.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
