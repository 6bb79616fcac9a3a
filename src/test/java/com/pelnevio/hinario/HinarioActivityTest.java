/*
 * Robolectric tests of the hymnal screens: the tabs of HinarioActivity, the hymn page
 * HinarioMainActivity, a hymnal chooser with search, and its results. The first test opens the
 * tabs through DevStart's "hinario" push route, opens a hymn from the numbers tab and picks one by
 * title. The second switches hymnal, searches it, then restarts the same tabs to see the new
 * hymnal's titles. Choices are kept in the "Options" preferences, which tearDown clears so "hino"
 * and "hinoid" do not carry over.
 */
package com.pelnevio.hinario;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.click;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.next;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.settle;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.start;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_ko.hinario.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HinarioActivityTest {

    @After
    public void tearDown() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit().clear().commit();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void hymnalPushOpensTabsAndAHymnByNumberAndTitle() throws Exception {
        DevStart.home("hinario", null);
        Activity hymnal = start(DevStart.started);
        assertTrue(hymnal instanceof HinarioActivity);
        List<String> shown = texts(root(hymnal));
        assertTrue(shown.toString(), shown.contains("Números") && shown.contains("Títulos") && shown.contains("32"));
        // The first page, the numbers tab, lists 581 hymns.
        assertEquals(581, ((RecyclerView) ((ViewPager) hymnal.findViewById(R.id.dev_hinario_pager)).getChildAt(0)
                .findViewById(R.id.myList)).getAdapter().getItemCount());

        click(root(hymnal), "2");
        Intent hymn = next();
        assertEquals(HinarioMainActivity.class.getName(), hymn.getComponent().getClassName());
        Activity main = start(hymn);
        assertEquals("2. Graça sem fim", main.getTitle().toString());
        assertTrue(texts(root(main)).get(1).startsWith("1. Tua graça não tem fim"));

        ((ViewPager) hymnal.findViewById(R.id.dev_hinario_pager)).setCurrentItem(1);
        // After turning to the second tab, Títulos, clicking a title stores its hymn id under
        // "hinoid": 3 for "Ao cair da tarde".
        settle();
        click(root(hymnal), "Ao cair da tarde");
        assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).getInt("hinoid", 0));
    }

    @Test
    public void choosingAnotherHymnalAndSearchingIt() throws Exception {
        // The controller is kept so that the test can later drive these same tabs through stop and
        // restart.
        ActivityController<HinarioActivity> tabs = Robolectric.buildActivity(HinarioActivity.class).setup();
        Activity hymnal = tabs.get();
        hymnal.onOptionsItemSelected(new RoboMenuItem(R.id.dev_hinario_busca));
        Activity busca = start(next());
        click(root(busca), "Novo Cântico");
        assertEquals("nc", busca.getSharedPreferences("Options", 0).getString("hino", null));

        SearchView search = (SearchView) shadowOf(busca).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, which starts a result screen that next() hands back; the
        // same SearchView serves the later query.
        search.setQuery("rocha", true);
        Activity result = start(next());
        // Results list the matching titles and then the query itself, so "[xyz]" below means no
        // title matched.
        assertEquals("[Rocha firme, rocha]", texts(root(result)).toString());
        click(root(result), "Rocha firme");
        Activity main = start(next());
        assertEquals("2. Rocha firme", main.getTitle().toString());

        // No hymn matches: an empty list; back on the tabs the titles are the new hymnal's.
        search.setQuery("xyz", true);
        result = start(next());
        assertEquals("[xyz]", texts(root(result)).toString());
        // After a full stop and restart, the tabs are expected to show the titles of "nc", the
        // hymnal chosen above.
        tabs.pause().stop().restart().start().resume();
        settle();
        assertTrue(texts(root(tabs.get())).contains("Canção de paz"));
    }
}
