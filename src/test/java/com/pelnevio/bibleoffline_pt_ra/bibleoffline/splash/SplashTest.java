/*
 * Tests where Splash sends the app. On the first run, with "menufirst" unset, it opens
 * EscolherVersaoActivity, which stores the chosen home in "escolheumenu" and opens that home;
 * later runs go straight to it. When "menufirst" is set and no home is stored, the drawer home
 * opens. In both cases the link data and extras are passed on, and the stored back-stack sizes are
 * reset to 0. The launch helper polls for the screen Splash starts from its own thread.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.EscolherVersaoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import views.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The "Options" preferences are the ones Splash and the choice screen read and write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Options", 0);

    /** Starts Splash as the launcher or a link does; returns the screen its thread starts. */
    public static Intent launch(Intent intent) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is pointed at Splash whatever its action, so a launcher start and a link
        // start take the same path.
        intent.setClass(app, Splash.class);
        // Earlier starts are cleared, so the first intent found is the one Splash starts.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(Splash.class, intent).setup();
        // Splash starts its next screen from its own thread, so this polls up to 250 times at 20
        // ms (about 5 s), running the main looper on each pass.
        for (int i = 0; i < 250; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("Splash started nothing");
    }

    @Test
    public void firstRunOpensTheChoiceScreenWhichStoresTheHomeAndOpensIt() throws Exception {
        Uri link = Uri.parse("bibliajfa://app/jo/3");
        // With "menufirst" unset, even a link start opens the choice screen first.
        Intent choice = launch(new Intent(Intent.ACTION_VIEW, link).putExtra("classw", "busca"));
        assertEquals(EscolherVersaoActivity.class.getName(), choice.getComponent().getClassName());

        EscolherVersaoActivity screen = Robolectric.buildActivity(EscolherVersaoActivity.class, choice).setup().get();
        CheckBox drawer = screen.findViewById(ViewIds.drawerMenuCheckBox);
        CheckBox classic = screen.findViewById(ViewIds.classicMenuCheckBox);
        // The drawer home is checked by default, and opening the choice screen sets "menufirst" to
        // true.
        assertTrue(drawer.isChecked());
        assertFalse(classic.isChecked());
        assertTrue(prefs.getBoolean("menufirst", false));
        // Checking the classic box unchecks the drawer box, so the two are exclusive.
        classic.performClick();
        assertFalse(drawer.isChecked());
        // Done stores the choice, starts the classic home with the original extra and link, and
        // finishes the choice screen.
        screen.findViewById(ViewIds.doneButton).performClick();

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(YourAppMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("busca", home.getStringExtra("classw"));
        assertEquals(link, home.getData());
        // The classic home is stored as 2; the default of 1 makes a missing key fail.
        assertEquals(2, prefs.getInt("escolheumenu", 1));
        assertTrue(screen.isFinishing());

        // The next start goes straight to the chosen home.
        Intent again = launch(new Intent(Intent.ACTION_MAIN));
        // Because "escolheumenu" is now 2, a plain launcher start also opens the classic home.
        assertEquals(YourAppMainActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void laterStartsOpenTheDrawerHomeByDefaultWithTheExtrasAndData() throws Exception {
        // With "menufirst" set and no home stored, the drawer home opens; the back-stack sizes 4
        // and 2 are set only to check that they are reset.
        prefs.edit().putBoolean("menufirst", true).putInt("backstackkey_size", 4).putInt("tfragment_size", 2).commit();
        Uri link = Uri.parse("https://bible.example/app/acf/gn/2/8");
        Intent home = launch(new Intent(Intent.ACTION_VIEW, link).putExtra("livrow", "Jo"));

        assertEquals(YourAppMainActivityDrawer.class.getName(), home.getComponent().getClassName());
        assertEquals(link, home.getData());
        assertEquals("Jo", home.getStringExtra("livrow"));
        // A default of -1 shows that the keys were written as 0, not removed.
        assertEquals(0, prefs.getInt("backstackkey_size", -1));
        assertEquals(0, prefs.getInt("tfragment_size", -1));
    }
}
