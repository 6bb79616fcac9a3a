/*
 * Checks the offerings list: the full titles array first, an accented search narrowing it to one
 * entry, and a tap that opens the matching page of the installed pack in OfertasInsideActivity.
 * The server from grantedInstall is kept for tearDown's reset.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApostolicaContent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OfertasMainActivityTest {

    private HttpServer server;

    @After
    public void tearDown() {
        reset(server);
    }

    @Test
    public void listFiltersAndOpensAPageOfThePack() throws Exception {
        server = grantedInstall(Map.of());
        OfertasMainActivity screen = Robolectric.buildActivity(OfertasMainActivity.class, openFromMenu(5)).setup().get();
        RecyclerView list = screen.findViewById(R.id.temasList);
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.apo_ofertas)), titles(list));

        // The term keeps its accent, "macedônios", and matches the title written the same way.
        search(screen, "macedônios");
        assertEquals(List.of("A oferta dos macedônios"), titles(list));
        // An empty search brings back every row, so row positions match the full array again.
        search(screen, "");
        // Row 2 is the third entry, so its item extra is "3" and the opened page holds "Oferta
        // tres".
        Intent opened = tapRow(list, 2);
        assertEquals("3", opened.getStringExtra("item"));
        Activity page = Robolectric.buildActivity(OfertasInsideActivity.class, opened).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Oferta tres"));
    }
}
