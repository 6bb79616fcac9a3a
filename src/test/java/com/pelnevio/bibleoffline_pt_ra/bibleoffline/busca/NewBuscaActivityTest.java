/*
 * Robolectric tests of the search screen and its results list. A query reaches the already running
 * search activity as a new ACTION_SEARCH intent, and that activity starts the results screen,
 * which the helper then launches. Options clicked on the search screen are stored in preferences
 * at once and shape the next search. The first test also checks where the query is kept
 * afterwards: the saved query text, the suggestions provider and the "SearchHistory" set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.*;

import com.pelnevio.bibleoffline_ko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class NewBuscaActivityTest {

    /** A query submitted in the search field, as the system hands it to this searchable, single-top screen. */
    static BuscaResultActivity search(ActivityController<NewBuscaActivity> busca, String query) throws Exception {
        // newIntent hands the query to the existing single-top activity instead of creating
        // another one.
        busca.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        Intent results = next();
        // A null result means no results screen was started, as happens when a query is refused.
        return results == null ? null : start(results);
    }

    static List<Object> refs(BuscaResultActivity results) {
        ListView list = results.findViewById(R.id.buscaResultList);
        List<Object> refs = new ArrayList<>();
        // Each adapter item is read as a Map, and its "ref" value is the reference shown, for
        // example "Mateus 1:21".
        for (int i = 0; i < list.getAdapter().getCount(); i++) refs.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("ref"));
        return refs;
    }

    @Test
    public void readerSearchListsTheVersesOpensOneAndKeepsTheQuery() throws Exception {
        // The provider is registered first so that saving the query as a recent suggestion has
        // somewhere to go.
        Robolectric.setupContentProvider(MySuggestionProvider.class, MySuggestionProvider.AUTHORITY);
        assertTrue(shadowOf(reader()).clickMenuItem(R.id.imagebusca));
        ActivityController<NewBuscaActivity> busca = Robolectric.buildActivity(NewBuscaActivity.class,
                started(NewBuscaActivity.class)).setup();
        assertNotNull(menu(busca.get()).findItem(R.id.app_bar_search).getActionView());

        BuscaResultActivity results = search(busca, "luz");
        assertEquals("luz", prefs().getString("textpesq", ""));
        assertTrue(prefs().getBoolean("realpesq", false));
        assertEquals("10 resultados para \"luz\"", ((TextView) results.findViewById(R.id.buscaResultCount)).getText().toString());
        assertEquals("Mateus 1:21", refs(results).get(4));
        // Row 4 is the fifth result; tapping it opens the reader at that verse, stored as "40N
        // 1:21".
        shadowOf((ListView) results.findViewById(R.id.buscaResultList)).performItemClick(4);
        assertEquals("40N 1:21", place());
        assertTrue(readerOpened());

        Cursor recent = app().getContentResolver().query(
                Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/suggestions"), null, null, null, null);
        assertTrue(recent.moveToFirst());
        assertEquals("luz", recent.getString(recent.getColumnIndexOrThrow("query")));
        recent.close();
        // The "SearchHistory" set is checked only after stop(), by which point it holds the query.
        busca.stop();
        assertTrue(prefs().getStringSet("SearchHistory", null).contains("luz"));
    }

    @Test
    public void scopeAndSwitchesNarrowTheSearchAndShortQueriesAreRefused() throws Exception {
        ActivityController<NewBuscaActivity> busca = Robolectric.buildActivity(NewBuscaActivity.class,
                new Intent(app(), NewBuscaActivity.class)).setup();
        NewBuscaActivity options = busca.get();
        // With "switchinorder" left at its default, the two-word query finds 4 verses; clearing it
        // raises this to 6.
        assertEquals(4, refs(search(busca, "luz deus")).size());
        options.findViewById(R.id.orderSwitch).performClick();
        assertFalse(prefs().getBoolean("switchinorder", true));
        assertEquals(6, refs(search(busca, "luz deus")).size());

        // The third scope option saves "pconf" as 2 and narrows "luz" to the six verses listed.
        options.findViewById(R.id.option3).performClick();
        assertEquals(2, prefs().getInt("pconf", 0));
        assertEquals("[Mateus 1:21, Mateus 1:23, Mateus 1:25, João 3:19, João 3:20, João 3:21]", refs(search(busca, "luz")).toString());

        options.findViewById(R.id.option1).performClick();
        // With the first scope, the word fragment "lumin" still matches while "switchincompletos"
        // is on; turning that switch off leaves nothing.
        assertTrue(refs(search(busca, "lumin")).size() > 0);
        options.findViewById(R.id.switchincompletos).performClick();
        assertFalse(prefs().getBoolean("switchincompletos", true));
        assertTrue(refs(search(busca, "lumin")).isEmpty());

        ((Spinner) options.findViewById(R.id.spinner1)).setSelection(18);
        settle();
        // Spinner position 18 is saved as book "19O": positions count from zero and book numbers
        // from one.
        assertEquals("19O", prefs().getString("plivro", ""));
        options.findViewById(R.id.option4).performClick();
        assertEquals("[Salmos 23:1]", refs(search(busca, "pastor")).toString());

        // A one-letter query starts no results screen and keeps the previous text "pastor" in
        // "textpesq".
        assertNull(search(busca, "p"));
        assertEquals("pastor", prefs().getString("textpesq", ""));
    }
}
