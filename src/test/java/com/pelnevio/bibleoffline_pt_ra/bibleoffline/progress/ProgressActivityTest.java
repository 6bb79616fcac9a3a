/*
 * Robolectric tests of the reading-progress screen. They cover the overall percentage and chapter
 * count, one row per section and per book, sorting by name, a reset that clears only reading keys,
 * and the certificate flow. That flow either confirms and opens a sample, or, once enough is read,
 * opens the named, dated certificate and shares it as a PNG. Each test seeds the "Options"
 * preferences through someReading first, and tearDown signs out afterwards.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.*;
import static org.junit.Assert.*;

import android.content.*;
import android.net.*;
import android.view.*;

import androidx.appcompat.app.*;
import androidx.recyclerview.widget.*;

import com.google.firebase.auth.*;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;
import java.text.*;
import java.util.*;

import app.bible.ui.*;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

    @After
    public void tearDown() {
        // FirebaseAuth.getInstance() returns one shared instance, so without this the certificate
        // test's sign-in would stay in force for the tests run after it.
        FirebaseAuth.getInstance().signOut();
    }

    /** Genesis, half of Exodus and Matthew read: 98 of the Bible's 1189 chapters. */
    static SharedPreferences someReading() {
        SharedPreferences prefs = app().getSharedPreferences("Options", 0);
        // "read_01O_1" and "versaob" sit beside the totals so the reset test can check that a
        // per-chapter reading flag is removed while an unrelated option keeps its value.
        prefs.edit().putInt("readtotal_01O", 50).putInt("readtotal_02O", 20).putInt("readtotal_40N", 28)
                .putBoolean("read_01O_1", true).putString("versaob", "acf").commit();
        return prefs;
    }

    /** "title: percent chapters" of every row, all rows laid out. */
    static String rows(ProgressActivity progress) {
        RecyclerView list = progress.findViewById(R.id.myList);
        // A RecyclerView creates child views only for rows that fit. Measuring it 100000 pixels
        // tall lays out all 76 rows, so the loop below sees every one through getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            all.append(text(row, R.id.progresso_secao_titulo)).append(": ").append(text(row, R.id.progresso_secao_percentual))
                    .append(' ').append(text(row, R.id.progresso_secao_capitulos)).append('\n');
        }
        return all.toString();
    }

    static void confirm() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2);
    }

    @Test
    public void progressBySectionBookAndOverall() throws Exception {
        someReading();
        ProgressActivity progress = start(ProgressActivity.class);
        // 98 of 1189 chapters is 8.24%, shown as "8%".
        assertEquals("8%", text(progress, R.id.procentagem_text));
        assertTrue(text(progress, R.id.lidos_text).startsWith("98/1189 "));
        String rows = rows(progress);
        // Pentateuch: Genesis 50 plus Exodus 20 makes 70 of its 187 chapters, 37.4%, shown as 37%.
        // Gospels: Matthew's 28 of 89 chapters, 31.5%, shown as 31%.
        assertTrue(rows, rows.startsWith("Pentateuco: 37% 70/187\n") && rows.contains("Evangelhos: 31% 28/89\n"));
        assertTrue(rows, rows.contains("Gênesis: 100% 50/50\n") && rows.contains("Êxodo: 50% 20/40\n"));
        // Ten section rows plus one row for each of the 66 books.
        assertEquals(10 + 66, rows.split("\n").length);
    }

    @Test
    public void booksSortedByNameKeepTheirSections() throws Exception {
        someReading().edit().putInt("sort", 1).commit();
        String rows = rows(start(ProgressActivity.class));
        assertTrue(rows, rows.startsWith("Pentateuco: 37% 70/187\n") && rows.contains("Evangelhos: 31% 28/89\n"));
        // The rows still open with the Pentateuch section, and index 10 is expected to hold the
        // first book by name, unread and so at 0%.
        assertEquals("1 Coríntios: 0% 0/16", rows.split("\n")[10]);
    }

    @Test
    public void resetForgetsOnlyTheReading() throws Exception {
        SharedPreferences prefs = someReading();
        ProgressActivity progress = start(ProgressActivity.class);
        progress.onOptionsItemSelected(new RoboMenuItem(R.id.item_progress_reset));
        confirm();
        // After confirming, the reading totals and the per-chapter flag are gone, but "versaob"
        // keeps its value.
        assertFalse(prefs.contains("readtotal_01O") || prefs.contains("readtotal_40N") || prefs.contains("read_01O_1"));
        assertEquals("acf", prefs.getString("versaob", null));
        assertTrue(progress.isFinishing());
        // A fresh start of the screen then reads no progress at all.
        assertEquals("0%", text(start(ProgressActivity.class, next()), R.id.procentagem_text));
    }

    @Test
    public void certificateCarriesNameAndDateAndIsSharedAsPng() throws Exception {
        // 8% read: a confirmation, then the sample certificate
        someReading();
        start(ProgressActivity.class).findViewById(R.id.certificado).performClick();
        confirm();
        // With only 8% read, the click first asks for confirmation, and the intent it then leads
        // to carries "tipo" false.
        assertFalse(next().getBooleanExtra("tipo", true));

        // more than 70% read: the certificate itself, with the reader's name and today's date
        SharedPreferences.Editor all = app().getSharedPreferences("Options", 0).edit();
        // Every book's total set to its full chapter count makes the progress 100%.
        for (int book = 0; book < 66; book++) all.putInt("readtotal_" + AppUtils.bookId(book), AppUtils.chapterCount(AppUtils.bookId(book)));
        all.commit();
        FirebaseAuth.signInLocally("Ana Souza", "ana@example.com");
        start(ProgressActivity.class).findViewById(R.id.certificado).performClick();
        Intent certificate = next();
        assertTrue(certificate.getBooleanExtra("tipo", false));
        CertificadoActivity shown = start(CertificadoActivity.class, certificate);
        assertEquals("Ana Souza", text(shown, R.id.nome));
        assertEquals(new SimpleDateFormat("d MMMM yyyy").format(new Date()), text(shown, R.id.data));

        com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.forgetFileProviderPaths();
        shown.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        // the certificate is drawn into the FileProvider's shared cache file as a PNG
        byte[] head = Files.readAllBytes(new File(app().getExternalCacheDir(), "toshare.png").toPath());
        // A PNG file starts with byte 0x89 followed by "PNG". ISO-8859-1 maps each byte to the
        // char of the same value, so the first four bytes compare against this string unchanged.
        assertEquals("\u0089PNG", new String(head, 0, 4, "ISO-8859-1"));
        Intent shared = next().getParcelableExtra(Intent.EXTRA_INTENT);
        // The started intent wraps the share in EXTRA_INTENT, and its stream URI must point at the
        // same toshare.png file.
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/toshare.png"));
    }
}
