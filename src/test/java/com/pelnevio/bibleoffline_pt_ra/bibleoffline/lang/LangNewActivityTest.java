package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LangNewActivityTest {

    private HttpServer server;

    @After
    public void stopServer() {
        stop(server);
    }

    /** Taps the row of a version; returns the row. */
    static View tap(LangNewActivity versions, String code) throws Exception {
        RecyclerView list = versions.findViewById(R.id.rd_lang_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((app.bible.ui.VersionAdapter) list.getAdapter()).items.get(i).description.equals(code)) {
                View row = row(list, i);
                row.performClick();
                return row;
            }
        }
        throw new AssertionError("no row " + code);
    }

    static String firstVerse() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("bibliaoffline.db").getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT texto FROM bible WHERE livro = '01O' AND capitulo = 1 AND versiculo = 1", null);
        c.moveToFirst();
        String text = c.getString(0);
        c.close();
        db.close();
        return text;
    }

    @Test
    public void theVersionButtonDownloadsAVersionThatTheReaderThenReads() throws Exception {
        server = contentServer(Collections.singletonMap("/versions/kja.jpg", gzipDatabase(
                "CREATE TABLE bible (_id INTEGER PRIMARY KEY, livro TEXT NOT NULL, capitulo INTEGER NOT NULL, versiculo INTEGER NOT NULL, texto TEXT NOT NULL, rver TEXT)",
                "INSERT INTO bible VALUES (1, '01O', 1, 1, 'No princípio Deus criou os céus e a terra. (KJA)', NULL)")));
        YourAppMainActivityDrawer reader = reader();
        readerButton(reader, R.id.bible_lang, R.id.bible_mode_cap).performClick();
        LangNewActivity versions = start(next());
        tap(versions, "kja");
        File download = new File(versions.getExternalFilesDir(null), versions.getPackageName() + "/versions/kja.jpg");
        waitFor(() -> "kja".equals(prefs().getString("versaob", "")));
        assertTrue(download.exists());
        assertEquals(1, prefs().getInt("kja", 0));
        assertEquals("No princípio Deus criou os céus e a terra. (KJA)", firstVerse());
        assertEquals(YourAppMainActivityDrawer.class.getName(), next().getComponent().getClassName());

        TabLayout tabs = versions.findViewById(R.id.rd_lang_tabs);
        tabs.getTabAt(1).select();
        RecyclerView list = versions.findViewById(R.id.rd_lang_list);
        assertEquals("[0, acf, kja]", LangNewActivity.versionItems(versions, true).stream()
                .map(item -> item.description).collect(java.util.stream.Collectors.toList()).toString());
        assertEquals(3, list.getAdapter().getItemCount());

        tap(versions, "acf");
        assertEquals("acf", prefs().getString("versaob", ""));
        assertEquals("No princípio criou Deus os céus e a terra.", firstVerse());
    }

    @Test
    public void aMissingFileKeepsTheVersionAndPaidOrSignInVersionsStayClosed() throws Exception {
        server = contentServer(Collections.emptyMap());
        LangNewActivity versions = start(new Intent(RuntimeEnvironment.getApplication(), LangNewActivity.class));
        View kjv = tap(versions, "kjv");
        View progress = kjv.findViewById(R.id.progressBar_name);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        assertFalse(prefs().contains("versaob"));
        assertFalse(new File(versions.getExternalFilesDir(null), versions.getPackageName() + "/versions/kjv.jpg").exists());

        tap(versions, "msgpt");
        assertEquals(BuyMsgActivity.class.getName(), next().getComponent().getClassName());
        tap(versions, "apostolica");
        assertEquals(SubApostolicaActivity.class.getName(), next().getComponent().getClassName());
        tap(versions, "ara");
        ShadowActivity.IntentForResult signIn;
        do {
            signIn = shadowOf(versions).getNextStartedActivityForResult();
        } while (signIn.requestCode == -1);
        assertEquals(106, signIn.requestCode);
        assertFalse(prefs().contains("versaob"));
    }
}
