/*
 * Tests the book, chapter and verse picker. Its pager holds three pages, and page finds a built
 * page by the position the pager records for each child. That record is read through reflection
 * because ViewPager keeps it private, and page returns the list inside it. The tests walk from the
 * reader's chapter button through a book, a chapter and a verse. They also check sorting,
 * filtering and the grid toggle on the book page. Finally they check that the intro button picks
 * its intro screen from the "versaob" option, or first asks to buy.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao.IntroducaoGeralActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.IntroducaoMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LivroActivityTest {

    /** The list of the page at position (0 books, 1 chapters, 2 verses), as the pager keys its pages. */
    public static RecyclerView page(LivroActivity picker, int position) {
        ViewPager pager = picker.findViewById(R.id.viewPager);
        layout(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // infoForChild is ViewPager's private lookup from a child view to its page record,
            // null for a view that is not a page.
            Object item = ReflectionHelpers.callInstanceMethod(pager, "infoForChild",
                    ReflectionHelpers.ClassParameter.from(View.class, pager.getChildAt(i)));
            // The record's position field is the page index; child order need not follow page
            // order, hence the search.
            if (item != null && ReflectionHelpers.<Integer>getField(item, "position") == position) {
                return pager.getChildAt(i).findViewById(R.id.recycler_view);
            }
        }
        // ViewPager builds only the current page and its neighbours, so a page outside that range
        // ends here.
        throw new AssertionError("page " + position + " not built");
    }

    static void intro(LivroActivity picker) {
        ((View) page(picker, 1).getParent()).findViewById(R.id.introButton).performClick();
    }

    @Test
    public void chapterButtonOpensThePickerAndAVerseOpensTheReaderThere() throws Exception {
        // Marks 25 chapters read in book "01O" so its row can show progress.
        prefs().edit().putInt("readtotal_01O", 25).commit();
        readerButton(reader(), R.id.bible_cap).performClick();
        Intent intent = next();
        assertEquals(LivroActivity.class.getName(), intent.getComponent().getClassName());
        LivroActivity picker = start(intent);

        View genesis = row(page(picker, 0), 0);
        // Genesis has 50 chapters, so 25 read shows as 50% and 25/50.
        assertEquals("[Gênesis, 50%, 25/50]", texts(genesis).toString());
        genesis.performClick();
        settle();
        ViewPager pager = picker.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, page(picker, 1).getAdapter().getItemCount());
        // Rows are zero-based: chapter row 1 and, below, verse row 17 give chapter 2, verse 18.
        row(page(picker, 1), 1).findViewById(R.id.text).performClick();
        settle();
        assertEquals(2, pager.getCurrentItem());
        // Chapter 2 of Genesis has 25 verses.
        assertEquals(25, page(picker, 2).getAdapter().getItemCount());
        row(page(picker, 2), 17).findViewById(R.id.text).performClick();
        assertEquals("01O 2:18", place());
        assertTrue(readerOpened());
    }

    @Test
    public void sortFilterAndGridChangeTheBookPage() throws Exception {
        LivroActivity picker = start(new Intent(app(), LivroActivity.class));
        // Sorting stores sort 1 and restarts the picker: the old one is finishing and a new one is
        // started.
        assertTrue(shadowOf(picker).clickMenuItem(R.id.sort));
        assertEquals(1, prefs().getInt("sort", 0));
        assertTrue(picker.isFinishing());
        picker = start(next());
        // With sort 1, "1 Coríntios" comes first instead of Genesis.
        assertEquals("1 Coríntios", texts(row(page(picker, 0), 0)).get(0));

        // Filtering by "exo" leaves one book, and tapping it stores "02O".
        picker.onQueryTextChange("exo");
        assertEquals(1, page(picker, 0).getAdapter().getItemCount());
        row(page(picker, 0), 0).performClick();
        assertEquals("02O", prefs().getString("livro", ""));

        // The fab toggles the grid, stored as "gridon"; the grid still lists 66 books but shows
        // short names such as "1Co".
        picker.findViewById(R.id.fab).performClick();
        settle();
        assertTrue(prefs().getBoolean("gridon", false));
        assertEquals(66, page(picker, 0).getAdapter().getItemCount());
        assertEquals("1Co", texts(row(page(picker, 0), 0)).get(0));
    }

    @Test
    public void introButtonOpensTheVersionsIntroAndApostolicaAsksToBuy() throws Exception {
        LivroActivity picker = start(new Intent(app(), LivroActivity.class));
        // The intro table is created in the picker's own database file; flag 0 opens it
        // read-write.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(picker.getDatabasePath("bibliaoffline.db").getPath(), null, 0);
        db.execSQL("CREATE TABLE introducao (livro TEXT, texto TEXT)");
        db.execSQL("INSERT INTO introducao VALUES ('01O', '<b>No princípio</b>: as origens')");
        db.close();
        intro(picker);
        Intent intent = next();
        assertEquals(IntroducaoGeralActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("01O", intent.getStringExtra("livro"));
        // The markup is stripped for display, giving "No princípio: as origens".
        assertTrue(texts(start(intent).getWindow().getDecorView()).contains("No princípio: as origens"));

        // "msgpt" switches to the message intro screen, which reads the same table.
        prefs().edit().putString("versaob", "msgpt").commit();
        intro(start(new Intent(picker, LivroActivity.class)));
        intent = next();
        assertEquals(IntroducaoMsgActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(texts(start(intent).getWindow().getDecorView()).contains("No princípio: as origens"));

        prefs().edit().putString("versaob", "apostolica").commit();
        intro(start(new Intent(picker, LivroActivity.class)));
        // For "apostolica" no screen starts at first; a dialog appears, and its positive answer
        // opens the subscription screen.
        assertNull(next());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SubApostolicaActivity.class.getName(), nextScreen());
    }
}
