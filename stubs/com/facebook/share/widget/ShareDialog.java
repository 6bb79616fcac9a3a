// Stand-in for the Facebook SDK's ShareDialog (no registry serves the Facebook SDK): with no Facebook
// app or account here, no content can be shown (canShow is false) and show does nothing.
package com.facebook.share.widget;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(Fragment fragment) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    public void show(ShareContent content) {
    }
}
