/*
 * Checks where deep links lead a returning user. The open helper first stores the first-run flag
 * and a home choice in the "Options" preferences. It then passes a VIEW intent through the splash
 * launcher and builds whichever home activity the splash forwarded to. Each test checks the result
 * in one of several ways: the stored reading position, the navigation destination and visible
 * texts, a fragment's arguments, or an activity the app started. The started helper drains
 * Robolectric's started-activity queue to find that activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MoreMenuFragmentTest.texts;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivityTest.destination;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.SplashTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YourAppMainActivityLinksTest {

    /**
     * The preference file where the app stores the reading position asserted below; tests also
     * write their setup values into it.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);

    /** A returning user opens the link: Splash hands it to the chosen home, which is started. */
    private Activity open(int menu, String link) throws Exception {
        // commit writes synchronously, so both values are in place before the splash runs; the
        // tests pass 1 or 2 as the home choice.
        prefs.edit().putBoolean("menufirst", true).putInt("escolheumenu", menu).commit();
        // The returned intent is the one the splash forwarded; its component names the home class
        // to build.
        Intent home = SplashTest.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // Class.forName on that component lets one helper build either home; asSubclass throws if
        // the class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();
        settle();
        return activity;
    }

    /** A long dynamic link carrying the deep link. */
    private static String dynamic(String deepLink) {
        // The deep link is URL-encoded so its own query, such as codplano=abc, stays inside the
        // link parameter instead of becoming a parameter of the outer URL.
        return "https://bible.page.link/?link=" + Uri.encode(deepLink);
    }

    private static List<String> shown(Activity home) {
        return texts(home.getWindow().getDecorView(), new ArrayList<>());
    }

    /** The screen of the given class that the app started last (the reader may start its news screen too). */
    public static Intent started(String screen) {
        Intent found = null;
        // Drains the whole queue and keeps the last match, so earlier screens cannot hide the
        // wanted one and the queue is empty for the next check.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents with no component, such as an implicit VIEW, are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith(screen)) found = i;
        }
        assertTrue(screen, found != null);
        return found;
    }

    @Test
    public void bibleLinksOpenTheReaderOnTheirChapterAndVerse() throws Exception {
        // "jo/3" names no verse, so the expected stored place is book "43N", chapter 3, verse 1.
        Activity home = open(1, "bibliajfa://app/jo/3");
        assertEquals("43N", prefs.getString("livro", null));
        assertEquals(3, prefs.getInt("cap", 0));
        assertEquals(1, prefs.getInt("ver", 0));
        assertEquals(R.id.biblia_menu, destination(home));
        assertTrue(shown(home).contains("João"));
        assertTrue(shown(home).contains("Jesus e Nicodemos"));

        // The web form carries a version segment before book, chapter and verse; gn/2/8 is
        // expected to store "01O", 2 and 8.
        home = open(2, "https://bible.example/app/acf/gn/2/8");
        assertEquals("01O", prefs.getString("livro", null));
        assertEquals(2, prefs.getInt("cap", 0));
        assertEquals(8, prefs.getInt("ver", 0));
        assertEquals(R.id.biblia_menu, destination(home));
        // Only prints what is shown; nothing is asserted about this screen's texts.
        System.out.println("SHOWN " + shown(home));
    }

    @Test
    public void dynamicLinkPathsOpenTheirTargets() throws Exception {
        Activity home = open(1, dynamic("https://portal.example/plano/?codplano=abc"));
        assertEquals(R.id.plano_menu, destination(home));
        // The primary navigation fragment of the nav host's child manager is the fragment at the
        // current destination, here the plans screen.
        Fragment plans = ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals("abc", plans.getArguments().getString("cod_plano"));

        home = open(2, dynamic("https://portal.example/temas/"));
        assertEquals(R.id.temas_menu, destination(home));
        // Also checks that the bottom bar highlights the tab, not only that navigation moved.
        assertEquals(R.id.temas_menu, ((BottomNavigationView) home.findViewById(R.id.nav_view)).getSelectedItemId());

        open(1, dynamic("https://portal.example/profetizando/"));
        // Since started drains the queue and asserts a match, each open here must start its
        // screen; this one also carries a "tipo" extra.
        assertEquals("profetizando", started("profetizando.ProfetizandoMainActivity").getStringExtra("tipo"));
        open(1, dynamic("https://portal.example/dicionario/"));
        started("dicionario.DicionarioActivity");
        open(1, dynamic("https://portal.example/noads/"));
        started("ads.RemoveAdsActivity");
    }

    @Test
    public void eventAndOtherWebLinksLeaveTheReaderWhereItWas() throws Exception {
        // A reading position is stored first so the test can show that the links below leave it
        // untouched.
        prefs.edit().putString("livro", "19O").putInt("cap", 23).commit();
        Activity home = open(1, "https://events.example/app/eventos.php?x=1&id=ev7&url=z");
        // The event id is taken from the "id" query parameter, with the parameters around it
        // ignored.
        assertEquals("ev7", started("igrejas.ShowEventActivity").getStringExtra("id"));

        home = open(1, "https://other.example/page");
        boolean browser = false;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // An unknown web link must be passed on as an ACTION_VIEW intent for the very same
            // URI, as a browser would receive it.
            browser |= Intent.ACTION_VIEW.equals(i.getAction()) && Uri.parse("https://other.example/page").equals(i.getData());
        }
        assertTrue(browser);
        assertEquals("19O", prefs.getString("livro", null));
        assertEquals(23, prefs.getInt("cap", 0));
        // The reader still shows the book stored before the links, displayed as "Salmos".
        assertTrue(shown(home).contains("Salmos"));
    }
}
