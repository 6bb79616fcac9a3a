/*
 * With the pack installed, opens the book-introduction list from menu row 2 and checks that it
 * lists 66 books from Gênesis to Apocalipse, that search narrows it, and that a row opens its
 * introduction page in a WebView. The page is titled with the menu string plus the book name and
 * loads the pack's HTML for that book code.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo;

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

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IntroCapituloAPOMainActivityTest {

    private HttpServer server;

    @After
    public void tearDown() {
        reset(server);
    }

    @Test
    public void booksListFiltersAndOpensABookIntroduction() throws Exception {
        // No extra paths; only the pack zip is served.
        server = grantedInstall(Map.of());
        IntroCapituloAPOMainActivity books = Robolectric.buildActivity(IntroCapituloAPOMainActivity.class, openFromMenu(2)).setup().get();
        RecyclerView list = books.findViewById(R.id.temasList);
        List<String> titles = titles(list);
        // titles lays out a 40000 px tall list, so all 66 rows are bound at once.
        assertEquals(66, titles.size());
        assertEquals("Gênesis", titles.get(0));
        assertEquals("Apocalipse", titles.get(65));

        // Upper-case "ÊXO" matches "Êxodo" alone, so matching ignores case.
        search(books, "ÊXO");
        assertEquals(List.of("Êxodo"), titles(list));
        // The empty query collapses the search, restoring the full list before row 0 is tapped.
        search(books, "");
        Intent genesis = tapRow(list, 0);
        // The book code matches the pack file capitulos/01O.html.
        assertEquals("01O", genesis.getStringExtra("livro"));

        Activity page = Robolectric.buildActivity(IntroCapituloAPOActivity.class, genesis).setup().get();
        assertEquals(page.getString(R.string.apo_introducao_menu) + " - Gênesis", page.getTitle());
        // The recorded loadDataWithBaseURL call holds the pack's HTML for Genesis.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Sobre Genesis"));

        // Revelation's intro is not in the pack: the title still names the book, the page stays blank.
        Activity missing = Robolectric.buildActivity(IntroCapituloAPOActivity.class, tapRow(list, 65)).setup().get();
        assertEquals(page.getString(R.string.apo_introducao_menu) + " - Apocalipse", missing.getTitle());
        // Null means loadDataWithBaseURL was never called.
        assertNull(shadowOf((WebView) missing.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
    }
}
