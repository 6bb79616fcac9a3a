/*
 * Checks the song list loaded from the content server: the JSON at /res/xml/renascerpraise.json is
 * an array of groups, each holding musicas with titulo and letra, and the list shows every song in
 * order. A search narrows the list, and a tap opens the lyrics in InboxDetailActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.rpraise;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApostolicaContent.*;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxDetailActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RPraiseMainActivityTest {

    private HttpServer server;

    @After
    public void tearDown() {
        reset(server);
    }

    @Test
    public void songsFromTheContentServerFilterAndOpenTheirLyrics() throws Exception {
        String json = "[{\"musicas\":[{\"titulo\":\"Alto louvor\",\"letra\":\"Linha um\\nLinha dois\"},"
                + "{\"titulo\":\"Grande Deus\",\"letra\":\"Santo\"}]},{\"musicas\":[{\"titulo\":\"Vem\",\"letra\":\"Vem agora\"}]}]";
        server = grantedInstall(Map.of("/res/xml/renascerpraise.json", json.getBytes(StandardCharsets.UTF_8)));
        RPraiseMainActivity screen = Robolectric.buildActivity(RPraiseMainActivity.class, openFromMenu(9)).setup().get();
        RecyclerView list = screen.findViewById(R.id.temasList);
        // The songs arrive asynchronously, so the test waits until the list has an adapter.
        idleUntil(() -> list.getAdapter() != null);
        // Songs of both groups are flattened into one list in JSON order.
        assertEquals(List.of("Alto louvor", "Grande Deus", "Vem"), titles(list));

        search(screen, "rp2");
        // "rp2" is in none of the titles yet keeps only "Vem", the one song of the second group,
        // so the filter matches on more than the title.
        assertEquals(List.of("Vem"), titles(list));
        search(screen, "");
        Intent lyrics = tapRow(list, 0);
        assertEquals(InboxDetailActivity.class.getName(), lyrics.getComponent().getClassName());
        assertEquals("Alto louvor", lyrics.getStringExtra("titulo"));
        // The \n escaped in the JSON arrives as a real line break in the conteudo extra.
        assertEquals("Linha um\nLinha dois", lyrics.getStringExtra("conteudo"));
        assertEquals("detail", lyrics.getStringExtra("tipo"));
    }

    @Test
    public void noSongsWhenTheServerHasNone() throws Exception {
        // No grantedInstall, and no song file is served.
        server = serve(Map.of());
        RPraiseMainActivity screen = Robolectric.buildActivity(RPraiseMainActivity.class).setup().get();
        idleFor(500);
        // A search on "rp", a prefix of the term that found "Vem" above, finds nothing when no
        // songs were loaded.
        search(screen, "rp");
        assertTrue(titles(screen.findViewById(R.id.temasList)).isEmpty());
    }
}
