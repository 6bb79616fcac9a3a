// Stand-in for the YouTube Android Player API's YouTubeIntents (no registry serves it): the intent
// that asks the YouTube app to play a video; where no such app is installed, starting it fails as
// with the real library.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {
    private YouTubeIntents() {
    }

    public static Intent createPlayVideoIntent(Context context, String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
        intent.setPackage("com.google.android.youtube");
        return intent;
    }
}
