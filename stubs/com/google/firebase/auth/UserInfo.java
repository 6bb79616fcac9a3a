// Stand-in for Firebase Auth's UserInfo (no registry serves the Firebase SDK): one identity
// provider's view of a signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {

    String getUid();

    String getProviderId();

    String getDisplayName();

    String getEmail();

    Uri getPhotoUrl();
}
