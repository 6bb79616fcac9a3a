/*
 * Lists podcast platforms from the More menu and checks where each row leads. Each row starts a
 * view intent: a web page by default, or the app's own link scheme once that app's package is
 * installed. The help menu item opens a help page.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.podcast;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.click;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.next;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PodcastActivityTest {

    /**
     * Clicks the row with this text anywhere in the window, asserts that the next started intent
     * is a view action, and returns its data string.
     */
    static String opened(Activity podcast, String row) {
        click(podcast.getWindow().getDecorView(), row);
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void moreRowListsPlatformsThatOpenTheirAppOrPage() throws Exception {
        Activity podcast = DevStart.more("Podcast");
        assertEquals("[Spotify, Google Podcasts, Anchor, Deezer]", texts(podcast.findViewById(R.id.podcast_list)).toString());
        assertEquals("https://open.spotify.com/show/1oPpsdhC8TKSyBH9VDD0uM", opened(podcast, "Spotify"));
        assertEquals("https://www.deezer.com/br/show/929752", opened(podcast, "Deezer"));
        assertEquals("https://anchor.fm/example-podcast", opened(podcast, "Anchor"));

        // Installing a package under the app's name in the shadow package manager switches that
        // row to the app's own link scheme.
        PackageInfo spotify = new PackageInfo();
        spotify.packageName = "com.spotify.music";
        shadowOf(podcast.getPackageManager()).installPackage(spotify);
        assertEquals("spotify:show:1oPpsdhC8TKSyBH9VDD0uM", opened(podcast, "Spotify"));

        podcast.onOptionsItemSelected(new RoboMenuItem(R.id.menuhelp));
        assertEquals("https://podcast.example/help/", next().getDataString());
    }
}
