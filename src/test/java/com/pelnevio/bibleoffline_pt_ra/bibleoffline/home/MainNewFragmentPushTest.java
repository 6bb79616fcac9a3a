/*
 * Tests notification extras routed through Splash into the chosen home. open stores a menu choice,
 * runs Splash with the push extras, then builds whatever home activity Splash's next intent names
 * and settles. Extras livrow, capw and verw carry a verse reference that the reader saves as
 * livro, cap and ver; classw names a screen to open. The checks cover routing and also that the
 * handled extras are removed from the home's intent, so they act only once.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MoreMenuFragmentTest.texts;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivityTest.destination;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.SplashTest;
import com.pelnevio.hinario.HinarioActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainNewFragmentPushTest {

    /**
     * The same "Options" preferences the app and the other reader tests use.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0);

    /** A tapped notification starts Splash with the push's extras; the chosen home's reader routes them once its chapter is shown. */
    private Activity open(int menu, Bundle push) throws Exception {
        // menufirst skips the menu choice; in these tests escolheumenu 1 gives the drawer home and
        // 2 the home with the bottom navigation view.
        prefs.edit().putBoolean("menufirst", true).putInt("escolheumenu", menu).commit();
        Intent home = SplashTest.launch(new Intent(Intent.ACTION_MAIN).putExtras(push));
        // The home class is read from the intent Splash produced and loaded by name, so either
        // home can be built.
        Activity activity = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();
        settle();
        return activity;
    }

    private static Bundle push(String... pairs) {
        Bundle b = new Bundle();
        // Arguments alternate key and value; an odd count throws when the last key has no value.
        for (int i = 0; i < pairs.length; i += 2) b.putString(pairs[i], pairs[i + 1]);
        return b;
    }

    @Test
    public void verseReferencePushOpensTheReaderOnThatVerse() throws Exception {
        // The test expects "Jo" to become book 43N and "cap 3" to become chapter 3, with verse 16
        // saved as well.
        Activity home = open(1, push("livrow", "Jo", "capw", "cap 3", "verw", "16"));
        assertEquals("43N", prefs.getString("livro", null));
        assertEquals(3, prefs.getInt("cap", 0));
        assertEquals(16, prefs.getInt("ver", 0));
        assertEquals(R.id.biblia_menu, destination(home));
        assertTrue(texts(home.getWindow().getDecorView(), new ArrayList<>()).contains("João"));
        // The verse extra is removed once routed, so a later reopen does not jump again.
        assertNull(home.getIntent().getStringExtra("verw"));
    }

    @Test
    public void partialOrBadVerseReferencesLeaveTheSavedPlace() throws Exception {
        prefs.edit().putString("livro", "19O").putInt("cap", 23).putInt("ver", 1).commit();
        // Without a verse nothing is stored; a chapter that is no whole number stops the routing.
        open(1, push("livrow", "Jo", "capw", "3"));
        Activity home = open(2, push("livrow", "Jo", "capw", "3.0", "verw", "2"));
        assertEquals("19O", prefs.getString("livro", null));
        assertEquals(23, prefs.getInt("cap", 0));
        // The chapter extra is left on the intent, which shows routing stopped before consuming
        // it.
        assertEquals("3.0", home.getIntent().getStringExtra("capw"));
        assertTrue(texts(home.getWindow().getDecorView(), new ArrayList<>()).contains("Salmos"));
    }

    @Test
    public void classwPushesOpenTheirScreens() throws Exception {
        Activity home = open(1, push("classw", "hinario"));
        // started returns the started activity whose class name matches, failing the test
        // otherwise.
        Intent hymnal = YourAppMainActivityLinksTest.started("com.pelnevio.hinario.HinarioActivity");
        assertFalse(home.getIntent().hasExtra("classw"));
        Activity screen = Robolectric.buildActivity(HinarioActivity.class, hymnal).setup().get();
        settle();
        assertTrue(texts(screen.getWindow().getDecorView(), new ArrayList<>()).contains("Louvor da manhã"));

        open(1, push("classw", "profetizando"));
        assertEquals("profetizando", YourAppMainActivityLinksTest.started("profetizando.ProfetizandoMainActivity").getStringExtra("tipo"));
        open(1, push("classw", "notes"));
        YourAppMainActivityLinksTest.started("notes.CardNote");

        // Plan pushes reach the plans tab: the drawer home navigates, the classic home picks its tab.
        assertEquals(R.id.plano_menu, destination(open(1, push("classw", "newplano"))));
        home = open(2, push("classw", "plano"));
        assertEquals(R.id.plano_menu, destination(home));
        assertEquals(R.id.plano_menu, ((BottomNavigationView) home.findViewById(R.id.nav_view)).getSelectedItemId());

        open(1, push("classw", "webview", "urlw", "https://other.example/news", "titlew", "Notícia"));
        boolean browser = false;
        // Drains every recorded start, since the browser intent may not be the latest; it must
        // have action VIEW and the pushed URL as its data.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            browser |= Intent.ACTION_VIEW.equals(i.getAction()) && "https://other.example/news".equals(String.valueOf(i.getData()));
        }
        assertTrue(browser);
    }
}
