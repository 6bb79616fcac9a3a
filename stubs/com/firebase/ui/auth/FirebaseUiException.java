// Stand-in for FirebaseUI Auth's FirebaseUiException (firebase-ui-auth needs firebase-auth, which
// no registry serves): a failed sign-in, with its ErrorCodes value.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {

    private final int errorCode;

    public FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
