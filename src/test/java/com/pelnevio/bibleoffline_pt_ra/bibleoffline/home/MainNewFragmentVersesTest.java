/*
 * Tests what the reader does with selected verses: colour marks, copying, sharing, bookmarks with
 * undo, and the notes and colours screens. select taps the rows of the given verse numbers through
 * row, which lays the list out so the holder exists; tapColour lays out the colour strip the same
 * way before tapping an entry. Results are checked in the "Options" preferences, whose per-verse
 * keys (cores_..., bookmark_...) end in chapter and verse, in the clipboard, and in the intents
 * the reader starts.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MainNewFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.*;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.*;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.*;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.*;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import app.category.ui.*;

/** The reader's verse selection: colour marks, copy, share, bookmark with undo, notes and colours screens. */
@RunWith(RobolectricTestRunner.class)
public class MainNewFragmentVersesTest {

    public static BibleCardAdapter.CardViewHolder row(MainNewFragment f, int position) {
        RecyclerView list = list(f);
        // scrollToPosition only requests a scroll; the measure and layout that follow run it at
        // once, since otherwise findViewHolderForAdapterPosition could return null for a row off
        // screen.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return (BibleCardAdapter.CardViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    public static void select(MainNewFragment f, int... verses) throws Exception {
        for (int v : verses) {
            // Verse v is at adapter position v - 1, and each tap is settled before the next.
            row(f, v - 1).itemView.performClick();
            settle();
        }
    }

    /** Taps the colour strip's entry at position (custom colours, then amarelo ... roxo, then "more"). */
    static void tapColour(MainNewFragment f, int position) throws Exception {
        RecyclerView strip = f.requireView().findViewById(R.id.recyclerbackground);
        // A 2000 by 200 layout is wide enough to bind every strip entry, including "more" at
        // position 7.
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 200);
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.colorItemLayout).performClick();
        settle();
    }

    static View snackbarAction(MainNewFragment f) {
        // The undo action of the reader's snackbar, found under the coordinator that hosts it.
        return f.requireView().findViewById(R.id.fabcoordinator).findViewById(com.google.android.material.R.id.snackbar_action);
    }

    @Test
    public void colourMarkStoresAndPaintsThenClears() throws Exception {
        AppCompatActivity a = open();
        MainNewFragment f = reader(a);
        View strip = f.requireView().findViewById(R.id.hscrollcores);
        assertEquals(View.GONE, strip.getVisibility());

        select(f, 3);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The colour strip shows only while verses are selected; choosing a colour stores it and
        // hides the strip.
        tapColour(f, 0); // amarelo
        // Genesis 1:3 is stored under a key ending in 1_3 with the colour's name as value.
        assertEquals("amarelo", prefs().getString("cores_0_1_3", null));
        assertEquals(View.GONE, strip.getVisibility());
        int yellow = a.getResources().getColor(R.color.anotacoes_bible_offline_amarelo);
        // Row position 2 is verse 3, whose text background now takes the yellow resource colour.
        assertEquals(yellow, ((ColorDrawable) row(f, 2).verseText.getBackground()).getColor());

        // the stored mark survives a new opening of the chapter
        a = open();
        f = reader(a);
        assertEquals(yellow, ((ColorDrawable) row(f, 2).verseText.getBackground()).getColor());

        // the verse's own colour, tapped again, takes the mark off
        select(f, 3);
        tapColour(f, 0);
        // Tapping the verse's current colour again removes the key instead of storing it a second
        // time.
        assertFalse(prefs().contains("cores_0_1_3"));
    }

    @Test
    public void copyPutsChosenVersesOnClipboardAndShareOffersChooserAndImage() throws Exception {
        AppCompatActivity a = open();
        MainNewFragment f = reader(a);
        select(f, 1, 3);
        f.requireView().findViewById(R.id.copybutton).performClick();
        settle();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString().replace('\u00a0', ' ');
        assertTrue(copied, copied.startsWith("Gênesis 1:1 No princípio criou Deus os céus e a terra."));
        assertTrue(copied, copied.contains("3 E disse Deus: Haja luz; e houve luz."));
        // Only verses 1 and 3 were chosen, so verse 2 stays out of the copy.
        assertFalse(copied, copied.contains("2 E a terra"));
        // The copy ends with a path of version, book, chapter and the first chosen verse.
        assertTrue(copied, copied.endsWith("/app/acf/01O/1/1"));

        select(f, 3);
        f.requireView().findViewById(R.id.sharebutton).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // List item 3 of the share dialog sends text through a chooser; item 2, used below, opens
        // the image screen.
        shadowOf(dialog.getListView()).performItemClick(3); // other apps
        settle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).replace('\u00a0', ' ').contains("Gênesis 1: 3 E disse Deus: Haja luz"));

        select(f, 3);
        f.requireView().findViewById(R.id.sharebutton).performClick();
        settle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2); // as an image
        settle();
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("01O", image.getStringExtra("livrod"));
        assertEquals("1", image.getStringExtra("capd"));
        assertEquals("3", image.getStringExtra("verd"));
        // With one verse chosen, the first and last verse extras are both 3.
        assertEquals("3", image.getStringExtra("sver"));
    }

    @Test
    public void bookmarkWithUndo() throws Exception {
        AppCompatActivity a = open();
        MainNewFragment f = reader(a);
        select(f, 2, 4);
        f.requireView().findViewById(R.id.markbutton).performClick();
        settle();
        // Each selected verse gets its own bookmark key holding its reference and text; the
        // unselected verse 3 gets none.
        String saved = prefs().getString("bookmark_0_1_2", "").replace('\u00a0', ' ');
        assertTrue(saved, saved.startsWith("Gênesis 1:") && saved.contains("E a terra era sem forma"));
        assertTrue(prefs().contains("bookmark_0_1_4"));
        assertFalse(prefs().contains("bookmark_0_1_3"));

        // Undo removes every bookmark the last tap added.
        snackbarAction(f).performClick();
        settle();
        assertFalse(prefs().contains("bookmark_0_1_2"));
        assertFalse(prefs().contains("bookmark_0_1_4"));
    }

    @Test
    public void notesAndColoursScreensGetTheChosenVerses() throws Exception {
        AppCompatActivity a = open();
        MainNewFragment f = reader(a);
        select(f, 5);
        f.requireView().findViewById(R.id.notesbutton).performClick();
        settle();
        Intent notes = shadowOf(a).getNextStartedActivity();
        assertEquals(AnotacoesNew.class.getName(), notes.getComponent().getClassName());
        assertEquals("01O", notes.getStringExtra("livrod"));
        // The chapter goes as an int while the verses go as a string.
        assertEquals(1, notes.getIntExtra("capd", 0));
        assertEquals("5", notes.getStringExtra("verd"));
        Activity note = Robolectric.buildActivity(AnotacoesNew.class, notes).setup().get();
        assertTrue(texts(note), texts(note).contains("E Deus chamou à luz Dia"));

        select(f, 5, 6);
        // Position 7 is "more", which opens the colours screen with the selected verses as a
        // string array.
        tapColour(f, 7); // "more"
        Intent colours = shadowOf(a).getNextStartedActivity();
        assertEquals(CoresNew.class.getName(), colours.getComponent().getClassName());
        assertArrayEquals(new String[] {"5", "6"}, colours.getStringArrayExtra("versiculoArray"));
        Activity cores = Robolectric.buildActivity(CoresNew.class, colours).setup().get();
        assertTrue(texts(cores), texts(cores).contains("Gênesis 1:5-6"));
    }

    static String texts(Activity a) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Reads every visible text in the activity's window with the same walk used for the verse
        // rows.
        collect(a.getWindow().getDecorView(), out);
        return out.toString();
    }
}
