/*
 * Exercises the plan catalogue inside the drawer home. It covers the section chosen by a classw
 * extra, the full, featured and category lists, my plans with read percentages, a shared-plan link
 * through Splash, and the search screen. Opening a plan is checked through the extras of the
 * intent it starts, not by showing the plan screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanosNewFragmentNewHOMETest {

    /**
     * Before each test, marks the first-run menu choice as made, with choice 1.
     */
    @Before
    public void returningUser() {
        options().edit().putBoolean("menufirst", true).putInt("escolheumenu", 1).commit();
    }

    /**
     * Shows the drawer home with classw naming the section to open; newplano selects the plans
     * section.
     */
    private static Activity home(String classw) throws Exception {
        return show(YourAppMainActivityDrawer.class,
                new Intent(RuntimeEnvironment.getApplication(), YourAppMainActivityDrawer.class).putExtra("classw", classw));
    }

    @Test
    public void pushOpensThePlansTabWhoseCardOpensTheLocalPlan() throws Exception {
        Activity home = home("newplano");
        RecyclerView all = home.findViewById(R.id.recTodos);
        assertEquals(5, all.getAdapter().getItemCount());
        assertTrue(texts(home.findViewById(R.id.recDestaque)).containsAll(java.util.Arrays.asList("Sabedoria", "Boas-vindas aos Evangelhos")));
        // Drains intents the home started on opening, so the tap's intent is the one found.
        started(Activity.class);
        row(all, "Os Evangelhos").performClick();
        Intent plan = started(ReflexaoTextoActivityAnimation.class);
        assertEquals("evangelhos", plan.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
        assertEquals("Os Evangelhos", plan.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITULO));

        // A category chip shows that category's plans under its label.
        row(home.findViewById(R.id.recCategorias), "Sabedoria").performClick();
        settle();
        RecyclerView category = home.findViewById(R.id.recCategoriasSel);
        assertEquals(3, category.getAdapter().getItemCount());
        assertTrue(texts(category).contains("A igreja primitiva"));
        assertEquals("Sabedoria", text(home, R.id.section_label3));
    }

    @Test
    public void myPlansListsStartedPlansWithTheShareOfDaysRead() throws Exception {
        // sabedoria started two days ago with day 0 read, shown as 33%; internet_evangelhos
        // started now, shown as 0%. A Bíblia toda is listed too, though no start date is set for
        // it here.
        options().edit().putLong("sabedoria_date", System.currentTimeMillis() - 2 * 86400000L).putBoolean("sabedoria_0_0", true)
                .putLong("internet_evangelhos_date", System.currentTimeMillis()).putBoolean("config_first", true).commit();
        RecyclerView mine = home("newplano").findViewById(R.id.recMyPlanos);
        assertEquals("[Sabedoria, 33%, Boas-vindas aos Evangelhos, 0%, A Bíblia toda, 0%]", texts(mine).toString());
        started(Activity.class);
        row(mine, "Boas-vindas aos Evangelhos").performClick();
        // The online plan opens its welcome screen rather than the plan screen, and passes the tab
        // total as the string "2".
        Intent online = started(BoasVindasAnimation.class);
        assertEquals("internet_evangelhos", online.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
        assertEquals("2", online.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL));
    }

    @Test
    public void sharedPlanLinkOpensThatPlanFromTheStart() throws Exception {
        // The shared link's codplano value passes from Splash through the drawer home into the
        // plan screen's EXTRA_PLANO.
        show(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://bible-plans.example/plano/?codplano=sabedoria"))
                .setClass(RuntimeEnvironment.getApplication(), Splash.class));
        show(YourAppMainActivityDrawer.class, started(YourAppMainActivityDrawer.class));
        assertEquals("sabedoria", started(ReflexaoTextoActivityAnimation.class).getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
    }

    @Test
    public void searchFiltersByTitleOrDescriptionAndOpensTheFoundPlan() throws Exception {
        Activity plans = show(PlanosNewActivity.class, null);
        started(Activity.class);
        shadowOf(plans).clickMenuItem(R.id.menubusca);
        SearchPlanoActivity search = show(SearchPlanoActivity.class, started(SearchPlanoActivity.class));
        RecyclerView list = search.findViewById(R.id.planosRecycler);
        assertEquals(5, list.getAdapter().getItemCount());
        SearchView box = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // setQuery without submitting filters at once, as the counts checked right after show: one
        // match for salmo and none for nada assim.
        box.setQuery("salmo", false);
        assertEquals(1, list.getAdapter().getItemCount());
        box.setQuery("nada assim", false);
        assertEquals(0, list.getAdapter().getItemCount());
        // Upper-case PRIMITIVA still finds A igreja primitiva, so matching ignores case; settle
        // lays out the filtered row before row searches it.
        box.setQuery("PRIMITIVA", false);
        settle();
        row(list, "A igreja primitiva").performClick();
        // This plan opens in the apostolic plans activity under the code apo_igreja.
        assertEquals("apo_igreja", started(PlanosApoActivityAnimation.class).getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
    }
}
