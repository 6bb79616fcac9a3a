// Stand-in for FirebaseUI Auth's ErrorCodes (firebase-ui-auth needs firebase-auth, which no
// registry serves): the error codes an IdpResponse may carry.
package com.firebase.ui.auth;

public final class ErrorCodes {

    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}
