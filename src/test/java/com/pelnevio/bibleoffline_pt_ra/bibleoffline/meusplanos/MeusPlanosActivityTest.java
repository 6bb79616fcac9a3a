/*
 * Covers three flows around My plans, all driven through PlanTests helpers. The first reaches the
 * screen from the bottom-navigation More tab, opens its three cards and pages through the intro.
 * The second serves day images from a local HTTP server, named to the app through the
 * bible.content.url system property, and follows the share chooser. The third steps the memorize
 * screen's word hiding up and down. The server field links the share test to cleanUp.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MeusPlanosActivityTest {

    private HttpServer server;

    /**
     * Runs before and after every test, so no test inherits another's cached FileProvider folders,
     * content URL or running server. server stays null in tests that never create one.
     */
    @Before
    @After
    public void cleanUp() throws Exception {
        forgetFileProviderPaths();
        System.clearProperty("bible.content.url");
        if (server != null) server.stop(0);
    }

    @Test
    public void theMoreTabOpensMyPlansAndItsIntroduction() throws Exception {
        // Marks the first-run menu choice as made, so the home opens straight onto its
        // bottom-navigation layout.
        options().edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        Activity home = show(YourAppMainActivity.class, null);
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.more_menu);
        settle();
        // No started intent names java.lang.Object, so this only drains the queue; later started
        // calls then see only intents from the taps below.
        started(Object.class);
        row(home.getWindow().getDecorView(), home.getString(R.string.hm_more_meusplanos)).performClick();
        MeusPlanosActivity plans = show(MeusPlanosActivity.class, started(MeusPlanosActivity.class));
        RecyclerView cards = plans.findViewById(R.id.my_recycler_view);
        // row only finds attached views, so the list is scrolled to position 2 before looking up
        // memorize and back to 0 before looking up know.
        assertEquals(3, cards.getAdapter().getItemCount());
        row(cards, plans.getString(R.string.compartilhar)).performClick();
        assertNotNull(started(CompartilharMainActivity.class));
        cards.scrollToPosition(2);
        settle();
        row(cards, plans.getString(R.string.memorizar)).performClick();
        assertNotNull(started(MemorizarMainActivity.class));
        cards.scrollToPosition(0);
        settle();
        row(cards, plans.getString(R.string.conhecer)).performClick();

        MeusPlanosNewsActivity news = show(MeusPlanosNewsActivity.class, started(MeusPlanosNewsActivity.class));
        ViewPager pager = news.findViewById(R.id.container);
        // Four intro pages: rightGo on the first moves to index 1, and closeButton finishes the
        // intro and starts My plans again.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(texts(pager).contains("Meus planos"));
        pager.getChildAt(0).findViewById(R.id.rightGo).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(0).findViewById(R.id.closeButton).performClick();
        assertTrue(news.isFinishing());
        assertNotNull(started(MeusPlanosActivity.class));
    }

    @Test
    public void shareSendsTheChosenDayImageFromTheContentServer() throws Exception {
        byte[] png = android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);
        // The handler thread records request paths while the test thread reads them, hence the
        // concurrent list; port 0 lets the system pick a free port.
        List<String> asked = new CopyOnWriteArrayList<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        System.setProperty("bible.content.url", "http://127.0.0.1:" + server.getAddress().getPort());

        CompartilharMainActivity share = show(CompartilharMainActivity.class, null);
        RecyclerView days = share.findViewById(R.id.horizontal_recycler_view);
        assertEquals(366, days.getAdapter().getItemCount());
        days.scrollToPosition(0);
        settle();
        days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview).performClick();
        share.findViewById(R.id.fab).performClick();
        // The image download runs in the background, so the chooser is polled for up to three
        // seconds; day position 0 is requested as file 1.jpg.
        Intent chooser = awaitStarted();
        assertTrue(asked.toString(), asked.contains("/res/drawable/share/pt/1.jpg"));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose stream is a content URI under the
        // package's .provider authority, backed by toshare.png in the external cache.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(share.getPackageName() + ".provider", image.getAuthority());
        assertTrue(new File(share.getExternalCacheDir(), "toshare.png").length() > 0);
    }

    @Test
    public void memorizeHidesMoreWordsWithPlusAndFewerWithMinus() throws Exception {
        MemorizarMainActivity memorize = show(MemorizarMainActivity.class, null);
        RecyclerView days = memorize.findViewById(R.id.horizontal_recycler_view);
        days.scrollToPosition(0);
        settle();
        days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtview).performClick();
        TextView verse = memorize.findViewById(R.id.verseday);
        assertTrue(verse.getText().toString().endsWith("1.1: No princípio criou Deus os céus e a terra."));
        int words = verse.getText().toString().split("\\s+").length;
        memorize.findViewById(R.id.fabplus).performClick();
        // One plus hides 2 words and three more hide every word. Five minus presses, one more than
        // the four plus presses, bring it back to none, so a press at zero must stay at zero.
        assertEquals(2, hidden(verse));
        for (int i = 0; i < 3; i++) memorize.findViewById(R.id.fabplus).performClick();
        assertEquals("every word hidden at the last level", words, hidden(verse));
        memorize.findViewById(R.id.fabminus).performClick();
        assertTrue(hidden(verse) < words);
        for (int i = 0; i < 4; i++) memorize.findViewById(R.id.fabminus).performClick();
        assertEquals(0, hidden(verse));
    }

    /**
     * Counts tokens made only of asterisks; trimming first keeps a leading space from producing an
     * empty token.
     */
    private static int hidden(TextView verse) {
        int n = 0;
        for (String word : verse.getText().toString().trim().split("\\s+")) if (word.matches("\\*+")) n++;
        return n;
    }
}
