/*
 * Robolectric test of the church-app promotion reached from the "more" list. It checks that "Ler o
 * artigo" opens the article, and that "Abrir o aplicativo" opens the app's store page when the app
 * is not installed but launches it once a launcher activity is registered for its package. It also
 * checks that "Fechar" finishes the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fbcw;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.click;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The screen is sized so that all the buttons are on screen to be clicked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SplashFBCWActivityTest {

    @Test
    public void moreRowOpensTheArticleAndTheChurchAppOrItsStorePage() throws Exception {
        // DevStart.more opens the screen behind the "more" row with this title.
        Activity promo = DevStart.more("Aplicativo da igreja");
        click(promo.getWindow().getDecorView(), "Ler o artigo");
        assertEquals("https://www.orangeobserver.com/article/churches-join-for-bigger-purpose", next().getDataString());
        click(promo.getWindow().getDecorView(), "Abrir o aplicativo");
        // No launcher is known for the app's package yet, so the store page is opened.
        assertEquals("market://details?id=com.example.churchapp", next().getDataString());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.churchapp";
        launcher.activityInfo.name = "com.example.churchapp.Main";
        // Registering a launcher activity for the package makes the app look installed to the
        // package manager.
        shadowOf(promo.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.churchapp"), launcher);
        click(promo.getWindow().getDecorView(), "Abrir o aplicativo");
        Intent app = next();
        assertEquals("com.example.churchapp.Main", app.getComponent().getClassName());
        // The app is launched in a new task.
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        click(promo.getWindow().getDecorView(), "Fechar");
        assertTrue(promo.isFinishing());
    }
}
