// Stand-in for FirebaseUI Auth's IdpResponse (firebase-ui-auth needs firebase-auth, which no
// registry serves): what the sign-in screen (KickoffActivity) puts in its result intent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    static final String EXTRA_PROVIDER = "com.firebase.ui.auth.extra_idp_provider";
    static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.extra_idp_error_code";

    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /** The response in a sign-in result intent, or null when there is none (the user went back). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(EXTRA_PROVIDER) && !resultIntent.hasExtra(EXTRA_ERROR_CODE)) {
            return null;
        }
        FirebaseUiException error = null;
        if (resultIntent.hasExtra(EXTRA_ERROR_CODE)) {
            int code = resultIntent.getIntExtra(EXTRA_ERROR_CODE, 0);
            error = new FirebaseUiException(code, "Sign-in failed (code " + code + ")");
        }
        return new IdpResponse(error);
    }

    public FirebaseUiException getError() {
        return error;
    }
}
