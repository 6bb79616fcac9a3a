/*
 * Robolectric tests of the bookmark list screen, driven through the shared preferences it reads
 * and writes. The first test seeds two bookmarks, reaches the list through a view link on the
 * drawer activity, and checks each card's copy, share, erase and open actions plus the menu's
 * erase. The second seeds coloured-marker keys and checks that the list follows the spinner
 * position kept in "posicao" and that erasing a custom marker removes only that marker's keys.
 * Seeds are committed before any activity starts, since the screen builds its cards when it
 * starts.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.view.Menu;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CardBookmarkTest {

    @Test
    public void aBookmarkLinkListsBookmarksThatCopyShareGoAndAreDeleted() throws Exception {
        // as the reader stores them: "bookmark_<book index>_<chapter>_<verse>"
        prefs().edit().putString("bookmark_42_3_16", "João 3: 16 Porque Deus amou")
                .putString("bookmark_0_1_3", "Gênesis 1: 3 E disse Deus").putBoolean("menufirst", true).commit();
        // The bookmark link goes to the drawer activity, which must hand it on to the bookmark
        // screen; start(started(...)) then brings up the screen that launch asked for.
        Robolectric.buildActivity(YourAppMainActivityDrawer.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/bookmark/"))).setup();
        CardBookmark bookmarks = start(started(CardBookmark.class));
        RecyclerView cards = bookmarks.findViewById(R.id.recycler_view);
        // Genesis comes first although it was stored second. Each card shows the reference, the
        // list label and the full verse text rather than the stored snippet.
        assertEquals("[Gênesis 1:3, Marcadores, E disse Deus: Haja luz; e houve luz.]", texts(row(cards, 0)).toString());
        assertEquals("João 3:16", texts(row(cards, 1)).get(0));

        row(cards, 0).findViewById(R.id.imageCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) bookmarks.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip joins the reference and the verse with ". ".
        assertEquals("Gênesis 1:3. E disse Deus: Haja luz; e houve luz.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        row(cards, 0).findViewById(R.id.imageShare).performClick();
        // The share dialog appears only after pending main-thread work runs, so settle() comes
        // before dialog() is read.
        settle();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(bookmarks.getString(R.string.share)));
        dialog().dismiss();

        row(cards, 0).findViewById(R.id.imageErase).performClick();
        // Erasing waits for confirmation: only the positive button removes the key and drops the
        // card.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().contains("bookmark_0_1_3"));
        assertEquals(1, cards.getAdapter().getItemCount());
        row(cards, 0).performClick();
        // The key's book index 42 shows up as 43 in the place string, so key indexes count from
        // zero and place numbers from one (Genesis, index 0, is "01O" elsewhere).
        assertEquals("43N 3:16", place());
        assertTrue(readerOpened());

        // The menu's erase acts on the one remaining bookmark after the same confirmation.
        assertTrue(shadowOf(bookmarks).clickMenuItem(R.id.erasebookmark));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().contains("bookmark_42_3_16"));
    }

    @Test
    public void colourListsFollowTheMarkerAndACustomMarkerIsRemoved() throws Exception {
        // "amarelo" is a built-in colour, while "ffff0000" is a custom one that is listed in
        // "coresCustom" and named by its "namemarker_" key.
        prefs().edit().putString("cores_0_1_3", "amarelo").putString("cores_0_1_4", "ffff0000")
                .putStringSet("coresCustom", Collections.singleton("ffff0000")).putString("namemarker_ffff0000", "Promessas")
                // the profile's "coloured markers" row opens the list on the first colour
                .putInt("posicao", 1).commit();
        CardBookmark bookmarks = start(new Intent(app(), CardBookmark.class));
        RecyclerView cards = bookmarks.findViewById(R.id.recycler_view);
        // Only one verse carries the first colour, so there is a single card.
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("[Gênesis 1:3, Amarelo, E disse Deus: Haja luz; e houve luz.]", texts(row(cards, 0)).toString());
        Menu menu = menu(bookmarks);
        // Erasing a marker is offered only for custom markers, so the item is hidden for a
        // built-in colour.
        assertFalse(menu.findItem(R.id.erasemarker).isVisible());

        // Spinner position 8 is where the one custom marker sits, as the reopened list with its
        // verse shows; the choice is saved at once.
        pick(menu.findItem(R.id.select_bookmark).getActionView().findViewById(R.id.bookmark_mode_spinner), 8);
        assertEquals(8, prefs().getInt("posicao", 0));
        // The list is rebuilt by starting the screen again, which reads the saved position.
        bookmarks = start(new Intent(app(), CardBookmark.class));
        assertEquals("[Gênesis 1:4, Promessas, E viu Deus que era boa a luz; e fez Deus separação entre a luz e as trevas.]",
                texts(row(bookmarks.findViewById(R.id.recycler_view), 0)).toString());
        assertTrue(menu(bookmarks).findItem(R.id.erasemarker).isVisible());
        shadowOf(bookmarks).clickMenuItem(R.id.erasemarker);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().contains("cores_0_1_4"));
        assertFalse(prefs().contains("namemarker_ffff0000"));
        assertTrue(prefs().getStringSet("coresCustom", null).isEmpty());
        assertEquals("amarelo", prefs().getString("cores_0_1_3", ""));
        // Removing the custom marker also sends the stored position back to 0 and leaves the
        // built-in colour's verse alone.
        assertEquals(0, prefs().getInt("posicao", -1));
    }
}
