package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlanosNewFragmentNewHOMETest {

    private Activity home(String classw) throws Exception {
        options().edit().putBoolean("menufirst", true).putInt("escolheumenu", 1).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YourAppMainActivityDrawer.class);
        intent.putExtra("classw", classw);
        Activity activity = Robolectric.buildActivity(YourAppMainActivityDrawer.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void pushOpensThePlansTabWhoseCardOpensTheLocalPlan() throws Exception {
        Activity activity = home("newplano");
        RecyclerView all = activity.findViewById(R.id.recTodos);
        assertNotNull("plans tab shown", all);
        assertEquals(5, all.getAdapter().getItemCount());
        List<String> texts = texts(activity.findViewById(R.id.recDestaque));
        assertTrue(texts.toString(), texts.contains("Sabedoria") && texts.contains("Boas-vindas aos Evangelhos"));

        started(Activity.class);
        row(all, "Os Evangelhos").performClick();
        Intent plan = started(ReflexaoTextoActivityAnimation.class);
        assertNotNull(plan);
        assertEquals("evangelhos", plan.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
        assertEquals("Os Evangelhos", plan.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITULO));

        // A category chip shows that category's plans under its label.
        row(activity.findViewById(R.id.recCategorias), "Sabedoria").performClick();
        settle();
        RecyclerView category = activity.findViewById(R.id.recCategoriasSel);
        assertEquals(3, category.getAdapter().getItemCount());
        assertTrue(texts(category).contains("A igreja primitiva"));
        assertEquals("Sabedoria", ((TextView) activity.findViewById(R.id.section_label3)).getText().toString());
    }

    @Test
    public void myPlansListsStartedPlansWithTheShareOfDaysRead() throws Exception {
        options().edit().putLong("sabedoria_date", System.currentTimeMillis() - 2 * 86400000L)
                .putBoolean("sabedoria_0_0", true).putBoolean("sabedoria_1_0", false)
                .putLong("internet_evangelhos_date", System.currentTimeMillis())
                .putBoolean("config_first", true).commit();
        Activity activity = home("newplano");
        RecyclerView mine = activity.findViewById(R.id.recMyPlanos);
        List<String> texts = texts(mine);
        assertEquals("[Sabedoria, 33%, Boas-vindas aos Evangelhos, 0%, A Bíblia toda, 0%]", texts.toString());

        started(Activity.class);
        row(mine, "Boas-vindas aos Evangelhos").performClick();
        Intent online = started(com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation.class);
        assertEquals("internet_evangelhos", online.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
        assertEquals("2", online.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL));
    }

    @Test
    public void sharedPlanLinkOpensThatPlanFromTheStart() throws Exception {
        options().edit().putBoolean("menufirst", true).putInt("escolheumenu", 1).commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bible-plans.example/plano/?codplano=sabedoria"));
        link.setClass(RuntimeEnvironment.getApplication(), Splash.class);
        Robolectric.buildActivity(Splash.class, link).setup();
        settle();
        Intent home = started(YourAppMainActivityDrawer.class);
        assertNotNull("Splash opens the home", home);
        Robolectric.buildActivity(YourAppMainActivityDrawer.class, home).setup();
        settle();
        Intent plan = started(ReflexaoTextoActivityAnimation.class);
        assertNotNull("the plan of the link is opened", plan);
        assertEquals("sabedoria", plan.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
    }

    @Test
    public void searchFiltersByTitleOrDescriptionAndOpensTheFoundPlan() throws Exception {
        Activity activity = home("newplano");
        started(Activity.class);
        shadowOf(activity).clickMenuItem(R.id.menubusca);
        Intent intent = started(SearchPlanoActivity.class);
        assertNotNull(intent);
        SearchPlanoActivity search = Robolectric.buildActivity(SearchPlanoActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.planosRecycler);
        assertEquals(5, list.getAdapter().getItemCount());
        SearchView box = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
        box.setQuery("salmo", false);
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        box.setQuery("PRIMITIVA", false);
        settle();
        row(list, "A igreja primitiva").performClick();
        Intent apo = started(com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation.class);
        assertEquals("apo_igreja", apo.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO));
        box.setQuery("nada assim", false);
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
