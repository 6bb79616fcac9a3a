/*
 * Tests reading history: it stores a history string, opens the history screen from the book
 * picker's menu, and checks that each entry is shown as a day-month-year date plus the book name
 * with chapter.verse. Tapping an entry moves the reading place and reopens the reader. Erasing
 * replaces the stored string, and the snackbar's action restores it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /** As the reader writes it: newest first, "book@chapter@verse@seconds". */
    static final String READ = "[43N@3@16@1700049600, 01O@2@18@1690027200]";

    @Test
    public void historyFromThePickerJumpsToAReadingAndEraseCanBeUndone() throws Exception {
        prefs().edit().putString("history", READ).commit();
        LivroActivity picker = start(new Intent(app(), LivroActivity.class));
        assertTrue(shadowOf(picker).clickMenuItem(R.id.history_book));
        HistoryActivity history = start(next());
        ListView list = history.findViewById(R.id.mylist);
        assertEquals("15-11-2023 - João 3.16", list.getAdapter().getItem(0));
        assertEquals("22-07-2023 - Gênesis 2.18", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(1);
        // Tapping the second entry sets book "01O", chapter 2, verse 18.
        assertEquals("01O 2:18", place());
        assertTrue(readerOpened());

        assertTrue(shadowOf(history).clickMenuItem(R.id.erasehistory));
        settle();
        // After erasing, the list holds 20 rows and the first is blank.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("", list.getAdapter().getItem(0));
        assertTrue(prefs().getString("history", "").contains("1434724751@1"));

        // The snackbar's action must restore the exact original string and the list's first entry.
        history.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(READ, prefs().getString("history", ""));
        assertEquals("15-11-2023 - João 3.16", list.getAdapter().getItem(0));
    }
}
