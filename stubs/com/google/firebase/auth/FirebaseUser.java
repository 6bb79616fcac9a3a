// Stand-in for Firebase Auth's FirebaseUser (no registry serves the Firebase SDK): the user signed
// in on this device through FirebaseAuth.signInLocally (the stand-in sign-in screen or a test),
// with an e-mail provider entry; no photo.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final String uid;
    private final String displayName;
    private final String email;

    FirebaseUser(String uid, String displayName, String email) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public Uri getPhotoUrl() {
        return null;
    }

    public List<? extends UserInfo> getProviderData() {
        UserInfo password = new UserInfo() {
            @Override
            public String getUid() {
                return email;
            }

            @Override
            public String getProviderId() {
                return "password";
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }

            @Override
            public String getEmail() {
                return email;
            }

            @Override
            public Uri getPhotoUrl() {
                return null;
            }
        };
        return Collections.singletonList(password);
    }
}
