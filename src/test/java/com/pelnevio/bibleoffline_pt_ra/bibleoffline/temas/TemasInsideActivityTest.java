/*
 * Robolectric tests of the theme screens. A theme found from the home screen starts
 * TemasInsideActivity with a "verses" extra of references joined by "@", and the screen shows one
 * card per verse. The second test runs ordering, filtering, copying, sharing and opening on one
 * activity in turn, so each step sees what the previous one left. That includes the
 * "reorder_temas" preference in the "Options" file, which tearDown clears.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.click;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.next;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.settle;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.start;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemasInsideActivityTest {

    /**
     * Mode 0 is Context.MODE_PRIVATE; the tests read the screens' stored choices from this
     * "Options" file.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);
    }

    @After
    public void tearDown() {
        // commit writes at once, so a "reorder_temas" or "livro" value left by one test is gone
        // before the next starts.
        prefs().edit().clear().commit();
    }

    /**
     * Each card gives two strings, the reference and then the verse text, so two verses make four
     * entries.
     */
    static List<String> rows(Activity activity) {
        return texts(activity.findViewById(R.id.cardList));
    }

    /**
     * Passing false sets the query without submitting it, so only the list filter reacts; callers
     * settle before reading rows.
     */
    static void search(Activity activity, String query) {
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    @Test
    public void themesTabOpensAThemesVersesFromTheBible() throws Exception {
        Activity home = DevStart.home(null, "https://bible.page.link/?link=https://bible.example/temas/");
        search(home, "amor");
        settle();
        assertEquals("[Amor de Deus]", texts(home.findViewById(R.id.dev_temas_list)).toString());
        click(home.getWindow().getDecorView(), "Amor de Deus");
        Intent theme = next();
        assertEquals("43N_3_16@43N_3_35", theme.getStringExtra("verses"));

        Activity verses = start(theme);
        assertEquals("Amor de Deus", verses.getTitle().toString());
        assertEquals("[João 3:16, Porque Deus amou o mundo de tal maneira que deu o seu Filho unigênito, para que todo aquele"
                + " que nele crê não pereça, mas tenha a vida eterna., João 3:35, O Pai ama o Filho, e todas as coisas"
                + " entregou nas suas mãos.]", rows(verses).toString());
    }

    @Test
    public void orderByBookFilterCopyAndShare() throws Exception {
        Intent theme = new Intent(RuntimeEnvironment.getApplication(), TemasInsideActivity.class)
                .putExtra("palavra", "Terra").putExtra("verses", "43N_3_35@01O_1_1-2");
        Activity verses = start(theme);
        // Before any sorting the cards keep the extra's order, so João comes before Gênesis.
        assertEquals("João 3:35", rows(verses).get(0));

        // The order item flips "reorder_temas". The first tap sets it to true and sorts by book,
        // so Gênesis 1:1-2 leads; the second sets it back to false and restores the extra's order.
        verses.onOptionsItemSelected(new RoboMenuItem(R.id.action_order));
        settle();
        assertTrue(prefs().getBoolean("reorder_temas", false));
        assertEquals("[Gênesis 1:1-2, No princípio criou Deus os céus e a terra. E a terra era sem forma e vazia; e havia"
                + " trevas sobre a face do abismo; e o Espírito de Deus se movia sobre a face das águas., João 3:35, O Pai"
                + " ama o Filho, e todas as coisas entregou nas suas mãos.]", rows(verses).toString());
        verses.onOptionsItemSelected(new RoboMenuItem(R.id.action_order));
        settle();
        assertFalse(prefs().getBoolean("reorder_temas", true));
        assertEquals("João 3:35", rows(verses).get(0));

        search(verses, "gênesis");
        settle();
        assertEquals(2, rows(verses).size());
        View card = ((RecyclerView) verses.findViewById(R.id.cardList)).getChildAt(0);
        card.findViewById(R.id.imageCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) verses.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the verse on the clipboard, starting with its text rather than its reference.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("No princípio criou Deus"));

        card.findViewById(R.id.imageShare).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the fourth share entry leads to a chooser whose text ends with the verse and a
        // trailing space.
        dialog.getListView().performItemClick(null, 3, 3);
        Intent chooser = next();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("sobre a face das águas. "));

        // Tapping the card opens the main reader and stores where to open it: book "01O", chapter
        // 1 and, for the range 1-2, its first verse.
        card.performClick();
        assertEquals(YourAppMainActivityDrawer.class.getName(), next().getComponent().getClassName());
        assertEquals("01O", prefs().getString("livro", null));
        assertEquals(1, prefs().getInt("cap", 0));
        assertEquals(1, prefs().getInt("ver", 0));
    }
}
