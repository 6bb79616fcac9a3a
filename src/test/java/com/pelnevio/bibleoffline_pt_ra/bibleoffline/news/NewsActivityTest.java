/*
 * Checks the news pager opened from the More list, and its one-time showing when the reader first
 * opens. A local HTTP server, whose address goes into the bible.content.url system property,
 * answers every request with 404 and records each path. That record shows which news images the
 * pager asks for, and the test also confirms the page finishes loading without them. The reader
 * test relies on a counter in the Options preferences to show the news only once.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.news;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.settle;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class NewsActivityTest {

    /**
     * Set only by the test that needs a server and null otherwise, which tearDown allows for.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // System properties last for the whole JVM, so the content URL is cleared to keep later
        // tests from pointing at a stopped server; the Options preferences are cleared too.
        System.clearProperty("bible.content.url");
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit().clear().commit();
    }

    static View page(ViewPager pager, int index) {
        return pager.getChildAt(index);
    }

    @Test
    public void moreRowShowsThePagesWithTheirImages() throws Exception {
        // Written by the server's handler thread and read by the test thread, hence a
        // copy-on-write list.
        final List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when building the content
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("bible.content.url", "http://127.0.0.1:" + server.getAddress().getPort());

        Activity news = DevStart.more("Novidades");
        // Runs up to 20 settle rounds and stops as soon as two image paths have been requested.
        for (int i = 0; i < 20 && asked.size() < 2; i++) settle();
        assertTrue(asked.toString(), asked.contains("/res/drawable/news/792/novidades1.jpg") && asked.contains("/res/drawable/news/792/novidades2.jpg"));
        ViewPager pager = news.findViewById(R.id.container);
        View first = page(pager, 0);
        // The spinner goes once the image load ends (here the server has no such file); the image
        // loader hands its results over in batches, a moment later.
        for (int i = 0; i < 20 && first.findViewById(R.id.progressBarLoad).getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            settle();
        }
        assertEquals("[Novidades, Veja o que mudou nesta versão.]", texts(first).toString());
        assertEquals(View.GONE, first.findViewById(R.id.progressBarLoad).getVisibility());
        // The left arrow is hidden on the first page and the right arrow on the last one, page 1
        // of two.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.leftGo).getVisibility());

        first.findViewById(R.id.rightGo).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, page(pager, 1).findViewById(R.id.rightGo).getVisibility());
        page(pager, 1).findViewById(R.id.leftGo).performClick();
        settle();
        assertEquals(0, pager.getCurrentItem());
        first.findViewById(R.id.closeButton).performClick();
        assertTrue(news.isFinishing());
    }

    @Test
    public void theReaderShowsTheNewsOnce() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit().putBoolean("menufirst", true).commit();
        Robolectric.buildActivity(YourAppMainActivityDrawer.class).setup();
        // With menufirst set beforehand, the first reader start opens the news and stores 1 under
        // news2_800; because of that stored count, a second start opens nothing.
        Intent news = settle();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).getInt("news2_800", 0));
        Robolectric.buildActivity(YourAppMainActivityDrawer.class).setup();
        assertNull(settle());
    }
}
