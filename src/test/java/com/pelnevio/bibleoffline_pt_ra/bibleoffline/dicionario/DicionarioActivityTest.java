package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DicionarioActivityTest {

    private HttpServer server;

    @After
    public void stopServer() {
        stop(server);
    }

    @Test
    public void pushOpensTheBundledDictionaryWhoseEntryOpensItsVerse() throws Exception {
        prefs().edit().putBoolean("menufirst", true).commit();
        Robolectric.buildActivity(YourAppMainActivityDrawer.class, new Intent(RuntimeEnvironment.getApplication(),
                YourAppMainActivityDrawer.class).putExtra("classw", "dicionario")).setup();
        DicionarioActivity dictionary = start(started(DicionarioActivity.class));
        RecyclerView entries = dictionary.findViewById(R.id.temasList);
        assertEquals(5, entries.getAdapter().getItemCount());
        assertEquals("Abraão", texts(row(entries, 0)).get(0));

        dictionary.onQueryTextChange("moi");
        assertEquals(1, entries.getAdapter().getItemCount());
        row(entries, 0).performClick();
        assertEquals("02O", prefs().getString("livro", ""));
        assertEquals(3, prefs().getInt("cap", 0));
        assertEquals(10, prefs().getInt("ver", 0));
        assertEquals(YourAppMainActivityDrawer.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void otherLanguagesDownloadTheDictionaryFromTheContentServer() throws Exception {
        server = contentServer(Collections.singletonMap("/dicionario/libplayservices.jpg", gzipDatabase(
                "CREATE TABLE dicionario (termo TEXT, descricao TEXT)",
                "INSERT INTO dicionario VALUES ('Moses', 'Led Israel out of Egypt (Exod 3:10).')",
                "INSERT INTO dicionario VALUES ('Abraham', 'Father of the faithful (Gen 12:1).')")));
        prefs().edit().putString("versaob", "kjv").commit();
        DicionarioActivity dictionary = start(new Intent(RuntimeEnvironment.getApplication(), DicionarioActivity.class));
        RecyclerView entries = dictionary.findViewById(R.id.temasList);
        waitFor(() -> entries.getAdapter() != null);
        assertEquals(2, entries.getAdapter().getItemCount());
        assertEquals("Abraham", texts(row(entries, 0)).get(0));
        row(entries, 0).performClick();
        assertEquals("01O", prefs().getString("livro", ""));
        assertEquals(12, prefs().getInt("cap", 0));
        assertEquals(1, prefs().getInt("ver", 0));
    }

    @Test
    public void withoutTheServersFileTheListStaysEmpty() throws Exception {
        server = contentServer(Collections.emptyMap());
        prefs().edit().putString("versaob", "kjv").commit();
        DicionarioActivity dictionary = start(new Intent(RuntimeEnvironment.getApplication(), DicionarioActivity.class));
        waitFor(() -> !new File(dictionary.getFilesDir(), "libplayservices.jpg").exists() && dialog() != null && !dialog().isShowing());
        assertNull(((RecyclerView) dictionary.findViewById(R.id.temasList)).getAdapter());
        assertFalse(dictionary.getDatabasePath("dicionario.db").exists());
    }
}
