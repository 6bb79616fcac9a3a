package youtube;

import android.widget.Toast;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base of the YouTube player screens: the subclass gives the player view it initialises with this
 * activity as the listener, and handles a successful initialisation. A failed one is reported to
 * the user here; subclasses add their own fallback after calling super.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        String errorMessage = getString(R.string.dev_youtube_error, errorReason.toString());
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    /** The player view this screen initialises. */
    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
