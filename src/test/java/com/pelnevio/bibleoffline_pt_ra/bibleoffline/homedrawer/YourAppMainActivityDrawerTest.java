/*
 * Drives the drawer home screen under Robolectric, building it through start so each test reads
 * views only after setup and settle have run. One test taps each navigation item in turn and
 * checks the destination, the toolbar title and that the drawer closed. It then checks that the
 * bookmark and notes items start their own screens without moving the destination. The other test
 * writes keys into the shared Options preferences, reads the menu badges and header text, then
 * changes the keys and the sign-in and reads them again after a pause and resume.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivityTest.destination;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivityTest.settle;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YourAppMainActivityDrawerTest {

    /**
     * These are the preferences the badge checks depend on; commit writes them at once, so they
     * are in place before start or before the resume that rereads them.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);

    /**
     * setup runs create, start and resume on an explicit intent; settle runs before returning so
     * callers never read the screen mid-update.
     */
    private ActivityController<YourAppMainActivityDrawer> start() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YourAppMainActivityDrawer.class);
        ActivityController<YourAppMainActivityDrawer> controller = Robolectric.buildActivity(YourAppMainActivityDrawer.class, intent).setup();
        settle();
        return controller;
    }

    /**
     * Reads the counter TextView inside the item's action view; as the second test shows, the
     * screen leaves it empty rather than writing 0 when nothing is saved.
     */
    private static String badge(YourAppMainActivityDrawer home, int item) {
        Menu menu = ((NavigationView) home.findViewById(R.id.drawer_nav_view)).getMenu();
        return ((TextView) menu.findItem(item).getActionView().findViewById(R.id.navdrawer_item)).getText().toString();
    }

    @After
    public void signOut() {
        // Signing out after each test keeps one test's sign-in from reaching the header checks of
        // the next.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void drawerItemsOpenEachDestinationAndTheSavedLists() throws Exception {
        YourAppMainActivityDrawer home = start().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) home.findViewById(R.id.drawer_nav_view)).getMenu();

        // Parallel arrays: index i pairs a menu id with its expected title, leading spaces
        // included. The Bible item comes last with an empty title, so the loop ends on the reader
        // destination that the final assertion expects.
        int[] items = {R.id.plano_menu, R.id.temas_menu, R.id.perfil_menu, R.id.more_menu, R.id.biblia_menu};
        String[] titles = {"  Planos de leitura", "Temas", "  Perfil", "  Mais", ""};
        for (int i = 0; i < items.length; i++) {
            // Opening the drawer before each tap means the closed-drawer check proves the item
            // click itself closed it.
            drawer.openDrawer(GravityCompat.START);
            menu.performIdentifierAction(items[i], 0);
            settle();
            // The destination id is expected to equal the menu item id.
            assertEquals(titles[i], items[i], destination(home));
            assertEquals(titles[i], title(home).toString());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        // Empties the started-activity queue so the next two reads see only the intents from these
        // two taps.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        menu.performIdentifierAction(R.id.bookmark_menu, 0);
        assertEquals(CardBookmark.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.anotacoes_menu, 0);
        assertEquals(CardNote.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Opening the saved lists leaves navigation on the reader reached at the end of the loop.
        assertEquals(R.id.biblia_menu, destination(home));
    }

    @Test
    public void badgesAndHeaderFollowSavedKeysAndSignInOnResume() throws Exception {
        // Of these keys, the assertions below show mybookmark_x and the cores_ key are not
        // counted, so the bookmark badge reads 2 and the notes badge 1.
        prefs.edit().putString("bookmark_0_1_1", "1").putString("bookmark_42_3_16", "1")
                .putString("mybookmark_x", "1").putString("anotacoes_0_1_1", "nota")
                .putInt("cores_0_1_1", 2).commit();
        ActivityController<YourAppMainActivityDrawer> controller = start();
        YourAppMainActivityDrawer home = controller.get();
        assertEquals("2", badge(home, R.id.bookmark_menu));
        assertEquals("1", badge(home, R.id.anotacoes_menu));
        NavigationView nav = home.findViewById(R.id.drawer_nav_view);
        // Signed out, the header title falls back to the app name.
        assertEquals(home.getString(R.string.app_name), ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_title)).getText().toString());

        // Another screen removes the bookmarks, adds a note and the user signs in.
        prefs.edit().remove("bookmark_0_1_1").remove("bookmark_42_3_16").putString("x_anotacoes_1", "n").commit();
        FirebaseAuth.signInLocally("Ana", "ana@example.com");
        // Pause then resume on the same activity, with no recreate: the empty bookmark badge, the
        // notes count rising to 2 from x_anotacoes_1 and the new header show that counts and user
        // are read again on resume.
        controller.pause().resume();
        assertEquals("", badge(home, R.id.bookmark_menu));
        assertEquals("2", badge(home, R.id.anotacoes_menu));
        assertEquals("Ana", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_title)).getText().toString());
        assertEquals("ana@example.com", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_subtitle)).getText().toString());
    }
}
