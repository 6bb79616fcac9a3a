/*
 * Checks the main home's bottom navigation and its start destination. settle, destination and
 * title are static helpers that other tests reuse. settle alternates short real sleeps with idling
 * the main looper, so work posted from background threads gets run. destination reads the
 * navigation controller's current id, and title reads the toolbar. One test taps each tab in turn;
 * the other sets the "split" option and expects the split reader.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;

import com.pelnevio.bibleoffline_ko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YourAppMainActivityTest {

    /** Runs the main looper (and the reader's background load) for a while. */
    public static void settle() throws InterruptedException {
        // 25 rounds of 20 ms give background work about half a second of real time; a slower load
        // would leave the assertions looking at an unfinished screen.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            // idle runs every task already due on the main looper, including those posted by
            // background threads during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static int destination(Activity home) {
        return Navigation.findNavController(home, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    public static CharSequence title(Activity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getTitle();
    }

    @Test
    public void bottomNavigationReachesEachTabWhichSetsTitleMenuAndLoading() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YourAppMainActivity.class);
        YourAppMainActivity home = Robolectric.buildActivity(YourAppMainActivity.class, intent).setup().get();
        settle();
        assertEquals(R.id.biblia_menu, destination(home));

        // Parallel arrays; the bible tab is last, so the loop ends back on the reader, whose title
        // is empty.
        int[] tabs = {R.id.plano_menu, R.id.temas_menu, R.id.perfil_menu, R.id.more_menu, R.id.biblia_menu};
        // The comparison is exact, so the two leading spaces in some titles are part of what is
        // expected.
        String[] titles = {"  Planos de leitura", "Temas", "  Perfil", "  Mais", ""};
        for (int i = 0; i < tabs.length; i++) {
            // The bottom bar's item views carry their menu ids, so looking up the menu id finds
            // the item to click.
            home.findViewById(tabs[i]).performClick();
            settle();
            assertEquals(titles[i], tabs[i], destination(home));
            assertEquals(titles[i], title(home).toString());
            // Each tab must hide the progress bar once it has settled.
            assertEquals(titles[i], View.GONE, home.findViewById(R.id.progressBar).getVisibility());
            // The themes tab adds its search action to the toolbar; the others take it away.
            if (tabs[i] == R.id.temas_menu) {
                assertNotNull(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
            } else if (tabs[i] == R.id.more_menu) {
                assertNull(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
            }
        }
    }

    @Test
    public void splitReadingStartsOnTheSplitReader() throws Exception {
        // Written with commit before the activity is built, so the option is already stored when
        // the home starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit().putBoolean("split", true).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YourAppMainActivity.class);
        YourAppMainActivity home = Robolectric.buildActivity(YourAppMainActivity.class, intent).setup().get();
        settle();
        assertEquals(R.id.biblia_split, destination(home));
        // Checks the fragment class as well as the destination id.
        assertEquals(MainNewFragment.class, home.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment().getClass());
    }
}
