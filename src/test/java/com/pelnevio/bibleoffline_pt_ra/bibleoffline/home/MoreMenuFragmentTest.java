/*
 * Checks the "more" tab reached from the drawer home. The test opens the tab through the drawer's
 * menu and walks every row of its list. For each row it compares the title to an expected label
 * and the started activity's class to an expected suffix. It then builds the hymnal activity from
 * the intent the last row produced and looks for three texts in its view tree. The static texts
 * helper is reused by other tests to read what a screen shows.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.hinario.HinarioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuFragmentTest {

    /** The texts a user sees on a screen. */
    public static List<String> texts(View view, List<String> out) {
        // isShown is false when the view or any ancestor is not visible, so a hidden container
        // drops its whole subtree and the list comes back unchanged.
        if (!view.isShown()) return out;
        // Any TextView subclass, such as a Button, counts too; texts are collected depth-first, a
        // parent before its children.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Every child recurses into the same list, so the caller gets one flat list for the
            // whole tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void eachRowOpensItsScreenAndTheHymnalIsReachable() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YourAppMainActivityDrawer.class);
        YourAppMainActivityDrawer home = Robolectric.buildActivity(YourAppMainActivityDrawer.class, intent).setup().get();
        settle();
        ((NavigationView) home.findViewById(R.id.drawer_nav_view)).getMenu().performIdentifierAction(R.id.more_menu, 0);
        settle();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Discards activities started while the home loaded, so each getNextStartedActivity below
        // returns the one started by that row's click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // The two arrays run in parallel: row i must carry label rows[i] and start a class whose
        // name ends with screens[i].
        String[] rows = {"Versículo do dia", "Novidades", "Podcast", "Meus planos", "Bíblia Apostólica", "Loja", "Aplicativo da igreja", "Hinários"};
        String[] screens = {"devocional.VerseDayActivity", "news.NewsActivity", "podcast.PodcastActivity", "meusplanos.MeusPlanosActivity",
                "apostolica.ApostolicaMainActivity", "lojajfa.LojaJFAActivity", "fbcw.SplashFBCWActivity", "com.pelnevio.hinario.HinarioActivity"};
        assertEquals(rows.length, list.getAdapter().getItemCount());
        Intent hymnal = null;
        for (int i = 0; i < rows.length; i++) {
            // Scrolling and settling binds row i, since findViewHolderForAdapterPosition gives
            // null for a row that is not laid out.
            list.scrollToPosition(i);
            settle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.titleText)).getText().toString());
            row.findViewById(R.id.menuItemLayout).performClick();
            // If the click started nothing, started is null and the next line throws.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The class name is the failure message, so a mismatch shows which screen actually
            // opened.
            assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().endsWith(screens[i]));
            // Index 7 is the last row, the hymnals row; its intent is kept to build the hymnal
            // screen below.
            if (i == 7) hymnal = started;
        }

        // The hymnal opens on the chosen (default) hymnal's titles.
        HinarioActivity screen = Robolectric.buildActivity(HinarioActivity.class, hymnal).setup().get();
        settle();
        // Reading the whole window searches the toolbar and the list together.
        List<String> texts = texts(screen.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Hinários"));
        assertTrue(texts.toString(), texts.contains("Títulos"));
        assertTrue(texts.toString(), texts.contains("Louvor da manhã"));
    }
}
