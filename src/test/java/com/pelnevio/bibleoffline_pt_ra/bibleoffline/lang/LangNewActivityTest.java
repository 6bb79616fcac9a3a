/*
 * Tests the Bible version list against a local HTTP server from contentServer, which serves bodies
 * built by gzipDatabase from SQL statements. tap finds a row by version code and clicks it, and
 * firstVerse reads verse 1 from the app's Bible database to show which text is installed. The
 * first test downloads a version from the reader's button, then switches to one on the second tab.
 * The second shows that a failed download changes nothing and that paid or sign-in versions open
 * purchase, subscription or sign-in screens. The server is stopped after each test.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import app.bible.ui.VersionAdapter;
import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LangNewActivityTest {

    private HttpServer server;

    @After
    public void stopServer() {
        stop(server);
    }

    /** Taps the row of a version; returns the row. */
    public static View tap(LangNewActivity versions, String code) throws Exception {
        RecyclerView list = versions.findViewById(R.id.rd_lang_list);
        int i = 0;
        while (!((VersionAdapter) list.getAdapter()).items.get(i).description.equals(code)) i++;
        View row = row(list, i);
        row.performClick();
        return row;
    }

    static String firstVerse() {
        // Flags 0 opens read-write; the query reads row _id 1, and the handle is closed even if
        // the query throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app().getDatabasePath("bibliaoffline.db").getPath(), null, 0);
        try {
            return android.database.DatabaseUtils.stringForQuery(db, "SELECT texto FROM bible WHERE _id = 1", null);
        } finally {
            db.close();
        }
    }

    @Test
    public void theVersionButtonDownloadsAVersionThatTheReaderThenReads() throws Exception {
        // The only path served is one database with a single row, whose text ends in (KJA) so an
        // installed download can be told apart from the built-in text.
        server = contentServer(Collections.singletonMap("/versions/kja.jpg", gzipDatabase(
                "CREATE TABLE bible (_id INTEGER PRIMARY KEY, livro TEXT, capitulo INTEGER, versiculo INTEGER, texto TEXT, rver TEXT)",
                "INSERT INTO bible VALUES (1, '01O', 1, 1, 'No princípio Deus criou os céus e a terra. (KJA)', NULL)")));
        readerButton(reader(), R.id.bible_lang).performClick();
        LangNewActivity versions = start(next());
        tap(versions, "kja");
        // Polls until the chosen version is saved as versaob.
        waitFor(() -> "kja".equals(prefs().getString("versaob", "")));
        // The file lands under the external files directory, in a folder named after the package;
        // the kja preference becomes 1 once installed.
        assertTrue(new File(versions.getExternalFilesDir(null), versions.getPackageName() + "/versions/kja.jpg").exists());
        assertEquals(1, prefs().getInt("kja", 0));
        assertEquals("No princípio Deus criou os céus e a terra. (KJA)", firstVerse());
        assertTrue(readerOpened());

        ((TabLayout) versions.findViewById(R.id.rd_lang_tabs)).getTabAt(1).select();
        // The second tab holds three versions; acf is checked right after the tap, with no wait,
        // and its first verse replaces the downloaded one.
        assertEquals(3, ((RecyclerView) versions.findViewById(R.id.rd_lang_list)).getAdapter().getItemCount());
        tap(versions, "acf");
        assertEquals("acf", prefs().getString("versaob", ""));
        assertEquals("No princípio criou Deus os céus e a terra.", firstVerse());
    }

    @Test
    public void aMissingFileKeepsTheVersionAndPaidOrSignInVersionsStayClosed() throws Exception {
        // An empty map leaves every path missing on the server.
        server = contentServer(Collections.emptyMap());
        LangNewActivity versions = start(new Intent(app(), LangNewActivity.class));
        View progress = tap(versions, "kjv").findViewById(R.id.progressBar_name);
        // The row's progress bar shows while the request runs and hides once it fails; neither a
        // saved version nor a file is left behind.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        assertFalse(prefs().contains("versaob"));
        assertFalse(new File(versions.getExternalFilesDir(null), versions.getPackageName() + "/versions/kjv.jpg").exists());

        // msgpt and apostolica open purchase and subscription screens instead of installing.
        tap(versions, "msgpt");
        assertEquals(BuyMsgActivity.class.getName(), nextScreen());
        tap(versions, "apostolica");
        assertEquals(SubApostolicaActivity.class.getName(), nextScreen());
        tap(versions, "ara");
        ShadowActivity.IntentForResult signIn;
        // Skips entries with request code -1 until the sign-in request, code 106, appears.
        do {
            signIn = shadowOf(versions).getNextStartedActivityForResult();
        } while (signIn.requestCode == -1);
        assertEquals(106, signIn.requestCode);
        assertFalse(prefs().contains("versaob"));
    }
}
