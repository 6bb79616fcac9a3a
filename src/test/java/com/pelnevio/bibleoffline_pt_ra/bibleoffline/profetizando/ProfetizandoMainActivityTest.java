/*
 * Checks the video feed screen, which reads from a local HTTP server set as the bible.content.url
 * property before each test. The server answers paths found in the files map with their UTF-8 text
 * and every other path with 404, so each test puts its JSON under the path the screen requests.
 * The tests follow a push that opens the feed, and a video that falls back to a short link when
 * the player service is absent. They also cover a lumo feed that opens videos by their id, and a
 * feed type that has no file.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.click;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.next;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.settle;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.start;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfetizandoMainActivityTest {

    private HttpServer server;
    /**
     * Filled by each test before its screen starts, and read on the server thread for each
     * request.
     */
    private final Map<String, String> files = new HashMap<>();

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The length is the UTF-8 byte count rather than the character count, so accented
                // titles such as Fé are sent whole.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("bible.content.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("bible.content.url");
    }

    /**
     * Builds one playlist item as JSON by plain concatenation, so titles and ids must contain no
     * quotes or backslashes.
     */
    static String video(String title, String id) {
        return "{\"snippet\":{\"title\":\"" + title + "\",\"description\":\"Sobre " + title + "\",\"resourceId\":{\"videoId\":\"" + id
                + "\"},\"thumbnails\":{\"standard\":{\"url\":\"http://127.0.0.1:1/" + id + ".jpg\"}}}}";
    }

    static Activity feed(Intent intent) throws Exception {
        Activity feed = start(intent);
        // Runs up to 20 settle rounds while the loading bar is visible; a feed that never loads
        // returns after the last round with the bar still showing.
        for (int i = 0; i < 20 && feed.findViewById(R.id.indeterminateBar).getVisibility() == View.VISIBLE; i++) settle();
        return feed;
    }

    @Test
    public void pushOpensTheFeedAndAVideoFallsBackToItsShortLink() throws Exception {
        // The first item is titled Private video, yet the list shows only the second item, so such
        // items are left out.
        files.put("/res/xml/profetizando.json", "{\"items\":[" + video("Private video", "x0") + "," + video("Fé que age", "abc123") + "]}");
        DevStart.home("profetizando", null);
        Activity feed = feed(DevStart.started);
        assertEquals("[Fé que age, Profetizando Vida, Sobre Fé que age]", texts(feed.findViewById(R.id.recycler_view)).toString());

        click(feed.getWindow().getDecorView(), "Fé que age");
        Intent play = next();
        assertEquals("abc123", play.getStringExtra("EXTRALINK"));
        Activity player = start(play);
        assertTrue(player instanceof FullscreenDemoActivity);
        // Without its service the player reports the error in a toast, starts a view intent with
        // the short link for the video id, and finishes.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("SERVICE_MISSING"));
        assertEquals("https://youtu.be/abc123", DevStart.started.getDataString());
        assertTrue(player.isFinishing());
    }

    @Test
    public void lumoVideosOpenInTheVideoAppAndAMissingFeedShowsNothing() throws Exception {
        files.put("/res/xml/lumo/android/en/lumo.json", "{\"array\":[{\"video\":\"lumo42\",\"img\":\"http://127.0.0.1:1/lumo42.jpg\",\"titulo\":\"O semeador\"}]}");
        Activity lumo = feed(new Intent(RuntimeEnvironment.getApplication(), ProfetizandoMainActivity.class).putExtra("tipo", "lumo"));
        click(lumo.getWindow().getDecorView(), "Lumo");
        // Lumo rows start a view intent with the video app's scheme and the item's video id.
        assertEquals("vnd.youtube:lumo42", next().getDataString());

        // No file is served for miaf, so the request gets a 404: no adapter is set and the loading
        // bar stays visible.
        Activity missing = feed(new Intent(RuntimeEnvironment.getApplication(), ProfetizandoMainActivity.class).putExtra("tipo", "miaf"));
        assertNull(((RecyclerView) missing.findViewById(R.id.recycler_view)).getAdapter());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.indeterminateBar).getVisibility());
    }
}
