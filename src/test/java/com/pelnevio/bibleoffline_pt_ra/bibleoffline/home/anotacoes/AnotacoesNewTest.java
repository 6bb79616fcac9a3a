/*
 * Tests the note screen opened in two ways. One path is the reader's notes button after a verse
 * row is tapped; the other builds the screen directly with the extras a reading plan's verse card
 * passes. Notes and their colours live in the shared preferences under keys such as
 * "anotacoes_0_1_3" and "cores_0_1_3". These keys are checked after save, colour pick and delete,
 * and the result handed back to the plan is checked too.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.widget.*;
import androidx.core.content.ContextCompat;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AnotacoesNewTest {

    @Test
    public void aVerseNoteIsWrittenColouredSharedAndDeleted() throws Exception {
        YourAppMainActivityDrawer reader = reader();
        // Row 2 of the verse list is the third verse, as the header "Gênesis 1:3" confirms.
        row(reader.findViewById(R.id.recyclerverses), 2).performClick();
        reader.findViewById(R.id.notesbutton).performClick();
        AnotacoesNew note = start(next());
        assertEquals("Gênesis 1:3", ((TextView) note.findViewById(R.id.header_scripture_txt)).getText().toString());

        ((EditText) note.findViewById(R.id.edit_text)).setText("Haja luz");
        assertTrue(shadowOf(note).clickMenuItem(R.id.save));
        // The note is stored under a key ending in chapter 1 and verse 3.
        assertEquals("Haja luz", prefs().getString("anotacoes_0_1_3", ""));

        // Spinner position 1 stores "amarelo" and paints the text background with the matching
        // colour resource.
        pick(note.findViewById(R.id.spinner_colorchooser), 1);
        assertEquals("amarelo", prefs().getString("cores_0_1_3", ""));
        assertEquals(ContextCompat.getColor(note, R.color.anotacoes_bible_offline_amarelo),
                ((ColorDrawable) note.findViewById(R.id.text).getBackground()).getColor());

        note.findViewById(R.id.share).performClick();
        Intent chooser = next();
        // Sharing goes through a chooser; the real send intent sits in its EXTRA_INTENT, with the
        // note as EXTRA_TEXT.
        assertEquals("Haja luz", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        note.findViewById(R.id.delete).performClick();
        // Deleting asks for confirmation, and the positive button removes the key.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().contains("anotacoes_0_1_3"));
        assertTrue(readerOpened());
    }

    @Test
    public void aPlanNoteReturnsItsVerseAndAnEmptySaveKeepsTheNote() throws Exception {
        // A note is stored in advance so the test can show that saving empty text does not erase
        // it.
        prefs().edit().putString("anotacoes_42_3_16", "Deus amou").commit();
        // as a reading plan's verse card opens it
        AnotacoesNew note = start(new Intent(app(), AnotacoesNew.class)
                .putExtra("livrod", "43N").putExtra("capd", 3).putExtra("verd", "16")
                .putExtra("shareText", "Porque Deus amou o mundo").putExtra("shareText3", "Deus amou")
                .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "all365day"));
        EditText text = note.findViewById(R.id.edit_text);
        assertEquals("Deus amou", text.getText().toString());
        // Saving an empty text must keep the stored note rather than clear it.
        text.setText("");
        shadowOf(note).clickMenuItem(R.id.save);
        assertEquals("Deus amou", prefs().getString("anotacoes_42_3_16", ""));

        note.onBackPressed();
        // Coming from a plan, back starts no screen; it finishes with RESULT_OK and returns the
        // verse as "veredit". verd went in as the string "16" and comes back as the int 16.
        assertNull(next());
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        assertEquals(16, shadowOf(note).getResultIntent().getIntExtra("veredit", 0));
    }
}
