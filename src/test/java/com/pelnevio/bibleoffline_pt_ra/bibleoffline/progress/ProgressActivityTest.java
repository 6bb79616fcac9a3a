package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.bible.ui.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    /** Genesis, half of Exodus and Matthew read: 98 of the Bible's 1189 chapters. */
    static SharedPreferences someReading() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
        prefs.edit().putInt("readtotal_01O", 50).putInt("readtotal_02O", 20).putInt("readtotal_40N", 28)
                .putBoolean("read_01O_1", true).putString("versaob", "acf").commit();
        return prefs;
    }

    static ProgressActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(ProgressActivity.class, new Intent(app, ProgressActivity.class)).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** "title: percent chapters" of every row, all rows laid out. */
    static String rows(ProgressActivity progress) {
        RecyclerView list = progress.findViewById(R.id.myList);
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

    @Test
    public void progressBySectionBookAndOverall() throws Exception {
        someReading();
        ProgressActivity progress = open();
        assertEquals("8%", text(progress.getWindow().getDecorView(), R.id.procentagem_text));
        assertTrue(text(progress.getWindow().getDecorView(), R.id.lidos_text).startsWith("98/1189 "));
        String rows = rows(progress);
        assertTrue(rows, rows.startsWith("Pentateuco: 37% 70/187\n"));
        assertTrue(rows, rows.contains("Evangelhos: 31% 28/89\n"));
        assertTrue(rows, rows.contains(": 100% 50/50\n") && rows.contains(": 50% 20/40\n"));
        assertEquals(10 + 66, rows.split("\n").length);
    }

    @Test
    public void booksSortedByNameKeepTheirSections() throws Exception {
        someReading().edit().putInt("sort", 1).commit();
        String rows = rows(open());
        assertTrue(rows, rows.startsWith("Pentateuco: 37% 70/187\n"));
        assertTrue(rows, rows.contains("Evangelhos: 31% 28/89\n"));
        assertEquals("1 Coríntios: 0% 0/16", rows.split("\n")[10]);
    }

    @Test
    public void resetForgetsOnlyTheReading() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = someReading();
        ProgressActivity progress = open();
        progress.onOptionsItemSelected(new RoboMenuItem(R.id.item_progress_reset));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GeoSteps.idle(2);
        assertFalse(prefs.contains("readtotal_01O") || prefs.contains("readtotal_40N") || prefs.contains("read_01O_1"));
        assertEquals("acf", prefs.getString("versaob", null));
        assertTrue(progress.isFinishing());
        ProgressActivity again = Robolectric.buildActivity(ProgressActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("0%", text(again.getWindow().getDecorView(), R.id.procentagem_text));
    }

    @Test
    public void certificateCarriesNameAndDateAndIsSharedAsPng() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 8% read: a confirmation, then the sample certificate
        someReading();
        ProgressActivity progress = open();
        progress.findViewById(R.id.certificado).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GeoSteps.idle(2);
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("tipo", true));

        // more than 70% read: the certificate itself, with the reader's name and today's date
        SharedPreferences.Editor all = app.getSharedPreferences("Options", 0).edit();
        for (int book = 0; book < 66; book++) {
            all.putInt("readtotal_" + AppUtils.bookId(book), AppUtils.chapterCount(AppUtils.bookId(book)));
        }
        all.commit();
        FirebaseAuth.signInLocally("Ana Souza", "ana@example.com");
        open().findViewById(R.id.certificado).performClick();
        Intent certificate = shadowOf(app).getNextStartedActivity();
        assertTrue(certificate.getBooleanExtra("tipo", false));
        CertificadoActivity shown = Robolectric.buildActivity(CertificadoActivity.class, certificate).setup().get();
        assertEquals("Ana Souza", text(shown.getWindow().getDecorView(), R.id.nome));
        String today = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date());
        assertEquals(today, text(shown.getWindow().getDecorView(), R.id.data));

        shown.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri png = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", png.getScheme());
        assertEquals(app.getPackageName() + ".provider", png.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("/external_cache/toshare.png", png.getPath());
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(new File(app.getExternalCacheDir(), "toshare.png"))) {
            assertEquals(4, in.read(head));
        }
        assertEquals("\u0089PNG", new String(head, java.nio.charset.StandardCharsets.ISO_8859_1));
    }
}
