/*
 * Tests the dictionary screen. With the pack installed and the screen opened from menu row 4, its
 * terms come from dicionario.json in file order, the floating button's dialog offers first
 * letters, search narrows the list, and tapping a row opens DicionarioInsideActivity, titled with
 * the term and showing its text. Started plainly without the pack, the list is empty and the
 * letter dialog has no rows.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApostolicaContent.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DicionarioMainActivityTest {

    private HttpServer server;

    @After
    public void tearDown() {
        reset(server);
    }

    /** Opens the letter dialog with the floating button; returns its letters. */
    private static String letters(Activity screen) {
        screen.findViewById(R.id.floatButton).performClick();
        // The latest dialog is the one the click just opened.
        ListAdapter rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        StringBuilder letters = new StringBuilder();
        // Items are appended by their string form; Abel, Adao and Babel are expected to give "AB",
        // one letter per distinct first letter.
        for (int i = 0; i < rows.getCount(); i++) letters.append(rows.getItem(i));
        return letters.toString();
    }

    @Test
    public void termsFromThePackFilterAndOpenTheirText() throws Exception {
        server = grantedInstall(Map.of());
        DicionarioMainActivity screen = Robolectric.buildActivity(DicionarioMainActivity.class, openFromMenu(4)).setup().get();
        RecyclerView list = screen.findViewById(R.id.temasList);
        assertEquals(List.of("Abel", "Adao", "Babel"), titles(list));
        assertEquals("AB", letters(screen));

        // Lower-case "bab" matches "Babel", so matching ignores case.
        search(screen, "bab");
        assertEquals(List.of("Babel"), titles(list));
        search(screen, "");
        // With the search cleared, row 1 is Adao again.
        Intent entry = tapRow(list, 1);
        Activity inside = Robolectric.buildActivity(DicionarioInsideActivity.class, entry).setup().get();
        assertEquals("Adao", inside.getTitle());
        assertEquals("O primeiro homem", ((TextView) inside.findViewById(R.id.texto)).getText().toString());
    }

    @Test
    public void withoutThePackTheListIsEmpty() {
        // No grantedInstall here, so no pack is installed and no server runs; the activity is
        // built without an intent.
        DicionarioMainActivity screen = Robolectric.buildActivity(DicionarioMainActivity.class).setup().get();
        assertTrue(titles(screen.findViewById(R.id.temasList)).isEmpty());
        // The dialog still opens, but its adapter has no items.
        assertEquals("", letters(screen));
    }
}
