// Stand-in for Firebase Dynamic Links' ShortDynamicLink (no registry serves the Firebase SDK).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();
}
