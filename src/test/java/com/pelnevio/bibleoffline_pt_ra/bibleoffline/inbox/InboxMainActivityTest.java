/*
 * Drives the inbox through the DevStart helpers against the seeded database, at a fixed screen
 * size. The first test enters through the home's inbox route and follows a themes message to the
 * themes screen. The second starts the inbox directly and pushes messages with message. It checks
 * the list updates without reopening, leaves out a future message, offers no action on a plain
 * message and routes a hymnal message through the home to the hymnal.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.click;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.next;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.settle;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.start;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart;
import com.pelnevio.hinario.HinarioActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class InboxMainActivityTest {

    @After
    public void tearDown() {
        FirebaseDatabase.resetToSeed();
    }

    static List<String> titles(Activity inbox) {
        List<String> rows = texts(inbox.findViewById(R.id.myList));
        // texts yields a title then a content for each row, so stepping back from the end and
        // removing every second entry leaves the titles; going backwards keeps the remaining
        // indices valid. Example: [A, A., B, B.] loses index 3, then 1, leaving [A, B].
        for (int i = rows.size() - 1; i > 0; i -= 2) rows.remove(i);
        return rows;
    }

    static void message(String titulo, String tipo, long secondsFromNow) {
        Map<String, Object> item = new HashMap<>();
        item.put("titulo", titulo);
        item.put("conteudo", titulo + ".");
        item.put("tipo", tipo);
        // Stores the negated epoch seconds; by the order checked below, the newest message lists
        // first, and a positive secondsFromNow, such as 86400, one day, makes a future message.
        item.put("aatimen", -(System.currentTimeMillis() / 1000 + secondsFromNow));
        // push gives each message its own generated key, so equal titles do not overwrite each
        // other.
        FirebaseDatabase.getInstance().getReference("inbox").push().setValue(item);
    }

    @Test
    public void latestMessagesFirstAndAThemesMessageOpensTheThemes() throws Exception {
        DevStart.home("inbox", null);
        Activity inbox = start(DevStart.started);
        // Seeded messages, newest first.
        assertEquals("[Temas da Bíblia, Devocionais, Novo plano de leitura, Bem-vindo]", titles(inbox).toString());

        click(inbox.getWindow().getDecorView(), "Temas da Bíblia");
        Activity detail = start(next());
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Veja os versículos reunidos por tema."));
        detail.findViewById(R.id.buttonClick).performClick();
        Activity themes = start(next());
        assertTrue(themes instanceof com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas.TemasMainActivity);
        assertTrue(texts(themes.getWindow().getDecorView()).contains("Amor de Deus"));
    }

    @Test
    public void newMessagesShowAtOnceFutureOnesWaitPlainOnesOpenNothingHymnsOpenTheHymnal() throws Exception {
        Activity inbox = start(new Intent(RuntimeEnvironment.getApplication(), InboxMainActivity.class));
        message("Agora", "devocional", -10);
        message("Amanhã", "devocional", 86400);
        settle();
        // Agora, ten seconds old, appears at the top without reopening; Amanhã, a day ahead, is
        // not listed yet.
        assertEquals("[Agora, Temas da Bíblia, Devocionais, Novo plano de leitura, Bem-vindo]", titles(inbox).toString());

        click(inbox.getWindow().getDecorView(), "Bem-vindo");
        Activity detail = start(next());
        // A plain welcome message hides the action button, and a tap on its body starts nothing.
        assertEquals(View.GONE, detail.findViewById(R.id.buttonClick).getVisibility());
        detail.findViewById(R.id.linearClick).performClick();
        assertNull(next());

        // A hymnal message goes through the home, which opens the hymnal.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit().putInt("news2_800", 1).commit();
        message("Hinos", "hinario", -20);
        settle();
        click(inbox.getWindow().getDecorView(), "Hinos");
        start(next()).findViewById(R.id.buttonClick).performClick();
        Intent home = next();
        // The message button opens the home with classw set to hinario; starting that home then
        // starts the hymnal, which DevStart.started records.
        assertEquals("hinario", home.getStringExtra("classw"));
        start(home);
        assertEquals(HinarioActivity.class.getName(), DevStart.started.getComponent().getClassName());
    }
}
