/*
 * Tests the colour marker screen. verses builds it with the extras the reader passes for two
 * selected verses. saveRed touches the picker and saves. The tests then check each verse's colour
 * key, the custom marker set "coresCustom" with a name per colour, and the dialogs shown on save.
 * The fixed screen qualifier gives the picker a known size, so a touch at a given point picks a
 * predictable colour.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CoresNewTest {

    /** Genesis 1:3-4, as the reader's "more" colour hands them over. */
    static CoresNew verses() throws Exception {
        // radif is 31 zeros; the verse and text arrays run in parallel, so index 0 is verse 3 with
        // its text.
        return start(new Intent(app(), CoresNew.class)
                .putExtra("radif", new int[31]).putExtra("livrod", "01O").putExtra("capd", 1)
                .putExtra("versiculoArray", new String[]{"3", "4"})
                .putExtra("textoArray", new String[]{"E disse Deus: Haja luz", "E viu Deus que era boa a luz"}));
    }

    /** Touches the colour picker where it shows pure red, then saves. */
    static void saveRed(CoresNew colours) {
        View picker = colours.findViewById(R.id.color_picker_view);
        // A single ACTION_DOWN at x 0 and half the view's height, with no move or up event.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, picker.getHeight() / 2f, 0));
        shadowOf(colours).clickMenuItem(R.id.save);
    }

    @Test
    public void moreFromTheReaderMarksEverySelectedVerse() throws Exception {
        YourAppMainActivityDrawer reader = reader();
        RecyclerView verses = reader.findViewById(R.id.recyclerverses);
        // Clicking two rows selects verses 3 and 4 together.
        row(verses, 2).performClick();
        row(verses, 3).performClick();
        RecyclerView markers = reader.findViewById(R.id.recyclerbackground);
        // The last marker row opens this screen for the selection.
        row(markers, markers.getAdapter().getItemCount() - 1).performClick();
        CoresNew colours = start(next());
        // The title joins the selection into a range, "1:3-4".
        assertEquals("Gênesis 1:3-4", ((TextView) colours.findViewById(R.id.titleText)).getText().toString());

        // Spinner item 3 applies "verde" to every selected verse, one key each.
        pick(colours.findViewById(R.id.markerSpinner), 3);
        assertEquals("verde", prefs().getString("cores_0_1_3", ""));
        assertEquals("verde", prefs().getString("cores_0_1_4", ""));
        assertTrue(readerOpened());
    }

    @Test
    public void aNamedCustomMarkerIsCreatedUsedAndTheColoursRemoved() throws Exception {
        saveRed(verses());
        ((EditText) dialog().findViewById(R.id.categoryEditText)).setText("Promessas");
        answer(DialogInterface.BUTTON_POSITIVE);
        // A named colour is stored as its ARGB hex string, "ffff0000" here. The string goes into
        // the custom set, the name under "namemarker_" plus the hex, and both verses are marked
        // with it.
        assertEquals(Collections.singleton("ffff0000"), prefs().getStringSet("coresCustom", null));
        assertEquals("Promessas", prefs().getString("namemarker_ffff0000", ""));
        assertEquals("ffff0000", prefs().getString("cores_0_1_3", ""));
        assertEquals("ffff0000", prefs().getString("cores_0_1_4", ""));

        // A fresh screen on the same verses; back and a confirming answer remove both colour keys.
        verses().findViewById(R.id.backButton).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().contains("cores_0_1_3"));
        assertFalse(prefs().contains("cores_0_1_4"));

        Spinner spinner = verses().findViewById(R.id.markerSpinner);
        // The custom marker appears at spinner position 8 under its saved name, and picking it
        // colours the verse again.
        assertEquals("Promessas", texts(spinner.getAdapter().getView(8, null, spinner)).get(0));
        pick(spinner, 8);
        assertEquals("ffff0000", prefs().getString("cores_0_1_4", ""));
    }

    @Test
    public void whiteAndBlankNamesAreRefusedAndEverySecondMarkerOffersAnAdFirst() throws Exception {
        CoresNew colours = verses();
        // Saving before any touch shows no dialog at all.
        shadowOf(colours).clickMenuItem(R.id.save);
        assertNull(dialog());
        saveRed(colours);
        // Confirming the name dialog with the name left blank stores nothing: neither the custom
        // set nor a verse colour.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().contains("coresCustom"));
        assertFalse(prefs().contains("cores_0_1_3"));

        // With one custom colour already stored, the next save must offer the reward dialog before
        // the name editor.
        prefs().edit().putStringSet("coresCustom", Collections.singleton("ff00ff00")).commit();
        saveRed(colours = verses());
        Dialog reward = dialog();
        assertTrue(texts(reward.getWindow().getDecorView()).contains(colours.getString(R.string.reward_cores_dialog_title)));
        // no rewarded ad ever loads, so "yes" opens the name editor without a reward
        answer(DialogInterface.BUTTON_POSITIVE);
        // "Yes" replaces the reward dialog with a new one holding the name field.
        assertNotSame(reward, dialog());
        assertNotNull(dialog().findViewById(R.id.categoryEditText));
    }
}
