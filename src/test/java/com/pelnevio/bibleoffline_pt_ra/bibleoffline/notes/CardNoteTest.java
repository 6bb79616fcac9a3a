/*
 * Seeds three notes in the preferences under anotacoes_ keys made of book index, chapter and
 * verse, then opens them from the reader's drawer. The test walks the notes list through editing,
 * deleting, searching, opening a verse and erasing all notes. Rows are ordered by book, then
 * chapter: 0_1_3 and 0_2_18 (Gênesis) come before 42_3_16 (João 3:16), whatever order they were
 * stored in.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardNoteTest {

    @Test
    public void drawerNotesAreSortedFilteredEditedDeletedAndErased() throws Exception {
        prefs().edit().putString("anotacoes_42_3_16", "Deus amou o mundo").putString("anotacoes_0_2_18", "Adjutora")
                .putString("anotacoes_0_1_3", "Haja luz").commit();
        NavigationView drawer = reader().findViewById(R.id.drawer_nav_view);
        drawer.getMenu().performIdentifierAction(R.id.anotacoes_menu, 0);
        CardNote list = start(next());
        RecyclerView cards = list.findViewById(R.id.cardList);
        assertEquals("[Gênesis 1:3, Haja luz]", texts(row(cards, 0)).toString());
        assertEquals("[Gênesis 2:18, Adjutora]", texts(row(cards, 1)).toString());
        assertEquals("[João 3:16, Deus amou o mundo]", texts(row(cards, 2)).toString());

        // Saving the edit dialog rewrites the same key and refreshes row 1 in place.
        row(cards, 1).findViewById(R.id.imageEdit).performClick();
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.txtanotacoes)).setText("Uma adjutora");
        edit.findViewById(R.id.btnsave).performClick();
        assertEquals("Uma adjutora", prefs().getString("anotacoes_0_2_18", ""));
        assertEquals("[Gênesis 2:18, Uma adjutora]", texts(row(cards, 1)).toString());

        // Deleting needs the positive answer in the confirmation dialog; only then does the key go
        // and the list drop to two rows.
        row(cards, 0).findViewById(R.id.imageErase).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().contains("anotacoes_0_1_3"));
        assertEquals(2, cards.getAdapter().getItemCount());

        // The query is lower case and still matches João 3:16, leaving one row; tapping that row
        // moves the reader to the verse.
        list.onQueryTextChange("joão");
        assertEquals(1, cards.getAdapter().getItemCount());
        row(cards, 0).performClick();
        assertEquals("43N 3:16", place());
        assertTrue(readerOpened());

        // Erasing all notes also asks for confirmation, after which no key with the anotacoes_
        // prefix remains.
        assertTrue(shadowOf(list).clickMenuItem(R.id.erasenotes));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().getAll().keySet().toString().contains("anotacoes_"));
    }
}
