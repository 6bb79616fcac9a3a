/*
 * Checks the studies list of the apostolica pack: it starts as the full titles array, narrows as a
 * search is typed, and opens a study page whose WebView shows the pack's text. grantedInstall sets
 * up the installed pack and its content server, and the returned server is kept so tearDown can
 * hand it to reset.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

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
public class EstudosMainActivityTest {

    private HttpServer server;

    @After
    public void tearDown() {
        reset(server);
    }

    @Test
    public void listFiltersAndOpensAPageOfThePack() throws Exception {
        server = grantedInstall(Map.of());
        EstudosMainActivity screen = Robolectric.buildActivity(EstudosMainActivity.class, openFromMenu(3)).setup().get();
        RecyclerView list = screen.findViewById(R.id.temasList);
        // Before any search the list shows exactly the resource array, in its order.
        assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.estudos_apostolicos)), titles(list));

        // Upper-case "IGREJA" still finds "A igreja em Atos", so matching ignores case.
        search(screen, "IGREJA");
        assertEquals(List.of("A igreja em Atos"), titles(list));
        search(screen, "");
        // After the search is cleared, row 1 carries item "2": the extra is the one-based position
        // as a string.
        Intent opened = tapRow(list, 1);
        assertEquals("2", opened.getStringExtra("item"));
        Activity page = Robolectric.buildActivity(EstudosInsideActivity.class, opened).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Estudo dois"));
    }
}
