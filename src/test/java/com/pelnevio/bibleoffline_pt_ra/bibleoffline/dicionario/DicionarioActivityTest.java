/*
 * Robolectric tests of the dictionary screen. The bundled dictionary is reached through the
 * drawer's "classw" extra, and typing in its search narrows the entries. For version "kjv" the
 * dictionary is downloaded instead, from a local HTTP server that each test sets up and
 * stopServer() shuts down. Without that file the screen stays empty, and with it the gzipped
 * database is saved and its entries are listed. Tapping any entry opens the reader at the verse
 * cited in it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DicionarioActivityTest {

    /**
     * Local content server for the download test; it is null in the first test.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        stop(server);
    }

    @Test
    public void pushOpensTheBundledDictionaryWhoseEntryOpensItsVerse() throws Exception {
        prefs().edit().putBoolean("menufirst", true).commit();
        // The "classw" extra set to "dicionario" makes the drawer start the dictionary screen.
        Robolectric.buildActivity(YourAppMainActivityDrawer.class, new Intent(app(),
                YourAppMainActivityDrawer.class).putExtra("classw", "dicionario")).setup();
        DicionarioActivity dictionary = start(started(DicionarioActivity.class));
        RecyclerView entries = dictionary.findViewById(R.id.temasList);
        // The bundled dictionary holds five entries, with Abraão first.
        assertEquals(5, entries.getAdapter().getItemCount());
        assertEquals("Abraão", texts(row(entries, 0)).get(0));

        // The query text "moi" narrows the list to one entry, whose verse opens as "02O 3:10".
        dictionary.onQueryTextChange("moi");
        assertEquals(1, entries.getAdapter().getItemCount());
        row(entries, 0).performClick();
        assertEquals("02O 3:10", place());
        assertTrue(readerOpened());
    }

    @Test
    public void otherLanguagesDownloadTheDictionaryOrStayEmptyWithoutIt() throws Exception {
        server = contentServer(Collections.emptyMap());
        // Choosing "kjv" makes the screen fetch its dictionary instead of using the bundled one.
        prefs().edit().putString("versaob", "kjv").commit();
        DicionarioActivity dictionary = start(new Intent(app(), DicionarioActivity.class));
        // The download runs behind a dialog; once it closes without a file, there is no adapter
        // and no "dicionario.db".
        waitFor(() -> !dialog().isShowing());
        assertNull(((RecyclerView) dictionary.findViewById(R.id.temasList)).getAdapter());
        assertFalse(dictionary.getDatabasePath("dicionario.db").exists());
        stop(server);

        // The server now serves a gzipped SQLite database at this path, with a two-row
        // "dicionario" table.
        server = contentServer(Collections.singletonMap("/dicionario/libplayservices.jpg", gzipDatabase(
                "CREATE TABLE dicionario (termo TEXT, descricao TEXT)",
                "INSERT INTO dicionario VALUES ('Moses', 'Led Israel out of Egypt (Exod 3:10).')",
                "INSERT INTO dicionario VALUES ('Abraham', 'Father of the faithful (Gen 12:1).')")));
        dictionary = start(new Intent(dictionary, DicionarioActivity.class));
        RecyclerView entries = dictionary.findViewById(R.id.temasList);
        waitFor(() -> entries.getAdapter() != null);
        assertEquals(2, entries.getAdapter().getItemCount());
        // Abraham is listed before Moses although it was inserted after it, so entries are ordered
        // by term.
        assertEquals("Abraham", texts(row(entries, 0)).get(0));
        row(entries, 0).performClick();
        // The citation "(Gen 12:1)" in the entry opens the reader at "01O 12:1".
        assertEquals("01O 12:1", place());
    }
}
