/*
 * Tests the reader fragment's chapter audio under Robolectric: playing a local MP3 through the
 * bound audio service, fetching an absent chapter over HTTP, and gating NIV audio behind a
 * purchase. Each test prepares media first, with the file path from mp3 and the shadow duration
 * and verse times from audioFor, then opens the drawer home and taps the audio menu item. The
 * reader's start intent is pulled from the recorded started services by playStart and handed to
 * the service by hand, because Robolectric records service starts but does not deliver them.
 * tearDown stops the server and clears the content URL property so that later tests start without
 * them.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainNewFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.*;
import androidx.appcompat.app.AlertDialog;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.*;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.*;
import com.sun.net.httpserver.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.*;
import java.io.*;
import java.net.*;
import java.time.*;

/** The reader's chapter audio: local MP3 through AudioPlaybackService, download, the NIV gate. */
@RunWith(RobolectricTestRunner.class)
public class MainNewFragmentAudioTest {

    /**
     * Only the download test creates a server, so it stays null elsewhere and tearDown checks it
     * before stopping.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // The reader fetches audio from the base URL in this property; clearing it keeps later
        // tests in the same JVM from reaching a stopped port.
        System.clearProperty("bible.content.url");
    }

    static File mp3(String version, String book, int cap) {
        Application app = RuntimeEnvironment.getApplication();
        // For acf, 01O and 1 this gives <external files>/<package>/acf/mp3/01O_1.mp3; the part
        // after the external files dir is the audio_url extra the first test checks.
        return new File(app.getExternalFilesDir(null), "/" + app.getPackageName() + "/" + version + "/mp3/" + book + "_" + cap + ".mp3");
    }

    /** The MediaPlayer shadow "prepares" any file as a minute of audio; the album tag holds the verse start times. */
    static void audioFor(File file) {
        // The provider answers for every data source, so each prepared file lasts 60000 ms, which
        // gives the "01:00" label and the seek bar maximum.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Registered by the file's URI, so it also works before the file exists. With these times
        // verse 1 starts at 0 ms, verse 2 at 4500 ms and verse 3 at 9100 ms.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_ALBUM, "0,4.5,9.1,");
    }

    static void idleFor(long ms) {
        // Advances the main looper's clock and runs the delayed posts that fall due; with 0 it
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** As the system would, hands the reader's start command to the service the reader is bound to. */
    static AudioPlaybackService deliverStart(AppCompatActivity a, MainNewFragment f) {
        // playStart consumes recorded starts, so the intent it returns here is gone for any later
        // call.
        Intent start = playStart(a);
        assertNotNull("the reader starts the audio service", start);
        AudioPlaybackService service = f.getAudioService();
        // Calling onStartCommand directly stands in for the system delivering the start to the
        // service the fragment is already bound to.
        service.onStartCommand(start, 0, 1);
        return service;
    }

    @Test
    public void playsPausesSeeksAndChangesSpeedOfLocalChapter() throws Exception {
        File file = mp3("acf", "01O", 1);
        file.getParentFile().mkdirs();
        // The content is never read by the media shadow; what the test needs is a file on disk, so
        // the reader plays it instead of downloading.
        try (OutputStream out = new FileOutputStream(file)) { out.write(new byte[16]); }
        audioFor(file);
        AppCompatActivity a = open();
        MainNewFragment f = reader(a);

        shadowOf(a).clickMenuItem(R.id.imageaudio);
        settle();
        Intent start = playStart(a);
        assertNotNull(start);
        assertEquals("/" + a.getPackageName() + "/acf/mp3/01O_1.mp3", start.getStringExtra("audio_url"));
        // The extras are keyed by the book code and chapter number themselves, so "01O" maps to
        // "01O" and "1" maps to 1.
        assertEquals("01O", start.getStringExtra("01O"));
        assertEquals(1, start.getIntExtra("1", 0));
        AudioPlaybackService service = f.getAudioService();
        service.onStartCommand(start, 0, 1);
        // Lets the delayed work of preparing and starting run before playing is checked.
        idleFor(1100);
        assertTrue(service.isPlaying());

        View panel = f.requireView();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.audio_container_toggle).getVisibility());
        assertEquals("Gênesis 1 - ACF", ((TextView) panel.findViewById(R.id.audioTitle)).getText().toString());
        assertEquals("01:00", ((TextView) panel.findViewById(R.id.audioDurationText)).getText().toString());

        // next verse: from the first verse to the second one's start time
        panel.findViewById(R.id.secondActionButton).performClick();
        idleFor(0);
        assertEquals(4500, service.getPosition(), 100);
        panel.findViewById(R.id.firstActionButton).performClick();
        idleFor(0);
        assertEquals(0, service.getPosition(), 100);

        // the seek bar, touched, goes to its place
        SeekBar bar = panel.findViewById(R.id.audioSeekBar);
        assertEquals(60000, bar.getMax());
        // The progress is set and a touch-down sent at the bar's middle, so the touch path runs
        // with 30000, half of 60000, as the target.
        bar.setProgress(30000);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        idleFor(0);
        assertEquals(30000, service.getPosition(), 100);

        panel.findViewById(R.id.playPauseButton).performClick();
        assertFalse(service.isPlaying());
        panel.findViewById(R.id.playPauseButton).performClick();
        assertTrue(service.isPlaying());

        Button speed = panel.findViewById(R.id.speedButton);
        assertEquals("1.00x", speed.getText().toString());
        // One tap steps the speed from 1.00x to 1.25x, and the new value is saved under
        // speed_tipo.
        speed.performClick();
        assertEquals("1.25x", speed.getText().toString());
        assertEquals(1.25f, prefs().getFloat("speed_tipo", 0), 0.001);

        panel.findViewById(R.id.audioStopButton).performClick();
        assertFalse(service.isPlaying());
        // Stopping ends playback and hides the whole audio panel.
        assertEquals(View.GONE, panel.findViewById(R.id.audio_container_toggle).getVisibility());
    }

    @Test
    public void absentChapterIsDownloadedFromContentServerOrErrorShown() throws Exception {
        // A one-element array lets the handler lambda see the body the test swaps in between the
        // two requests.
        byte[][] body = {new byte[500]};
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/audio/acf/16/01O_1.mp3", exchange -> {
            exchange.sendResponseHeaders(200, body[0].length);
            exchange.getResponseBody().write(body[0]);
            exchange.close();
        });
        server.start();
        // The base URL ends in a slash, and the reader adds audio/acf/16/01O_1.mp3 to it to match
        // the handler's context.
        System.setProperty("bible.content.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        File file = mp3("acf", "01O", 1);
        audioFor(file);
        AppCompatActivity a = open();
        MainNewFragment f = reader(a);

        // a reply under 1000 bytes is no audio: nothing is stored and the error shows
        shadowOf(a).clickMenuItem(R.id.imageaudio);
        // The download finishes off the main thread, so waitFor polls until the error dialog
        // shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(file.exists());
        assertNull(playStart(a));
        ShadowDialog.getLatestDialog().dismiss();

        // 4000 bytes is over the 1000-byte limit, so this reply is stored and then played.
        body[0] = new byte[4000];
        shadowOf(a).clickMenuItem(R.id.imageaudio);
        waitFor(file::exists);
        settle();
        assertEquals(4000, file.length());
        AudioPlaybackService service = deliverStart(a, f);
        idleFor(1100);
        assertTrue(service.isPlaying());
    }

    @Test
    public void nivAudioOutsideFreeBooksOpensPurchase() throws Exception {
        // NIV with Psalms 23 stored; this chapter is expected to fall outside the free books, so a
        // dialog shows instead of playback.
        prefs().edit().putString("versaob", "niv").putString("livro", "19O").putInt("cap", 23).commit();
        AppCompatActivity a = open();
        shadowOf(a).clickMenuItem(R.id.imageaudio);
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(playStart(a));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(NivLiveBuyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The next "action_play" start of the audio service (binding it records a start without action). */
    static Intent playStart(AppCompatActivity a) {
        Intent next;
        // Skips every recorded start whose action is not action_play, including binding's start
        // with a null action, and returns null once the queue is empty.
        while ((next = shadowOf(a).getNextStartedService()) != null && !"action_play".equals(next.getAction())) { }
        return next;
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls for up to 250 rounds of 20 ms, about five seconds of wall time, idling the main
        // looper each round so results posted from worker threads run; the final assert fails if
        // the condition never holds.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
