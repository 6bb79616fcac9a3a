package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReflexaoTextoActivityAnimationTest {

    private static View dayPage(ReflexaoTextoActivityAnimation plan, int day) {
        ViewPager pager = plan.findViewById(R.id.tabanim_viewpager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, day);
        return page.getView();
    }

    @Test
    public void firstOpenStartsThePlanAndTheDayChainMarksItRead() throws Exception {
        Intent intent = openFromCatalogue("Sabedoria");
        long before = System.currentTimeMillis();
        ActivityController<ReflexaoTextoActivityAnimation> controller = Robolectric.buildActivity(ReflexaoTextoActivityAnimation.class, intent).setup();
        ReflexaoTextoActivityAnimation plan = controller.get();
        settle();
        long start = options().getLong("sabedoria_date", 0);
        assertTrue(start >= before && start <= System.currentTimeMillis());

        TabLayout tabs = plan.findViewById(R.id.tabanim_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(plan.getString(R.string.diastotaisplano, 1, 3), ((TextView) plan.findViewById(R.id.dias_totais)).getText().toString());
        List<String> day = texts(dayPage(plan, 0));
        assertEquals(2, day.size());
        assertEquals(plan.getString(R.string.devotional_plan), day.get(0));
        assertTrue(day.get(1), day.get(1).endsWith(" 23:1-3"));

        // The day's chain: devotional, then the passage, each marked read by its button.
        started(Object.class);
        plan.findViewById(R.id.floatingActionButton).performClick();
        Intent devIntent = started(DevPlanoTextoActivity.class);
        DevPlanoTextoActivity dev = Robolectric.buildActivity(DevPlanoTextoActivity.class, devIntent).setup().get();
        assertTrue(((TextView) dev.findViewById(R.id.devocional)).getText().toString().contains("medita na palavra"));
        dev.findViewById(R.id.fabava).performClick();
        assertTrue(options().getBoolean("sabedoria_devotional_0", false));
        Intent textIntent = started(NewPlanoTexto.class);
        NewPlanoTexto text = Robolectric.buildActivity(NewPlanoTexto.class, textIntent).setup().get();
        settle();
        String passage = texts(text.findViewById(R.id.plan_texto_list)).toString();
        assertTrue(passage, passage.contains("O Senhor é o meu pastor") && passage.contains("Refrigera a minha alma"));
        assertFalse(passage, passage.contains("vale da sombra"));
        text.findViewById(R.id.plan_texto_fab).performClick();
        assertTrue(options().getBoolean("sabedoria_0_0", false));
        assertTrue(text.isFinishing());

        // Back on the plan: the day shows read and the plan is up to date.
        controller.pause().resume();
        settle();
        CheckBox reading = (CheckBox) ((View) find(dayPage(plan, 0), day.get(1)).getParent()).findViewById(R.id.checkBox);
        assertTrue(reading.isChecked());
        assertEquals(plan.getString(R.string.diasemdiaplano), ((TextView) plan.findViewById(R.id.diasfaltaplano)).getText().toString());

        // A reading can also be ticked in the day list.
        CheckBox next = (CheckBox) ((View) find(dayPage(plan, 1), texts(dayPage(plan, 1)).get(1)).getParent()).findViewById(R.id.checkBox);
        next.performClick();
        assertTrue(options().getBoolean("sabedoria_1_0", false));
    }

    private static void swipe(View view, float fromX, float toX) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void aPlanStartedYesterdayOpensOnItsSecondDayAndSwipesBetweenReadings() throws Exception {
        options().edit().putLong("evangelhos_date", System.currentTimeMillis() - 86400000L).commit();
        Intent intent = openFromCatalogue("Os Evangelhos");
        ReflexaoTextoActivityAnimation plan = Robolectric.buildActivity(ReflexaoTextoActivityAnimation.class, intent).setup().get();
        settle();
        TabLayout tabs = plan.findViewById(R.id.tabanim_tabs);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(plan.getString(R.string.diasfaltaplano, 1), ((TextView) plan.findViewById(R.id.diasfaltaplano)).getText().toString());

        tabs.getTabAt(0).select();
        started(Object.class);
        plan.findViewById(R.id.floatingActionButton).performClick();
        Intent first = started(NewPlanoTexto.class);
        assertEquals(0, first.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, -1));
        NewPlanoTexto text = Robolectric.buildActivity(NewPlanoTexto.class, first).setup().get();
        settle();
        assertTrue(((TextView) text.findViewById(R.id.plan_texto_titulo)).getText().toString().endsWith(" 1:1-17"));
        RecyclerView verses = text.findViewById(R.id.plan_texto_list);
        assertEquals(18, verses.getAdapter().getItemCount());

        swipe(verses.getChildAt(0), 300, 40);
        Intent second = started(NewPlanoTexto.class);
        assertNotNull("a swipe to the left opens the next reading", second);
        assertEquals(1, second.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, -1));
        assertFalse(options().getBoolean("evangelhos_0_0", false));
        text = Robolectric.buildActivity(NewPlanoTexto.class, second).setup().get();
        settle();
        assertTrue(((TextView) text.findViewById(R.id.plan_texto_titulo)).getText().toString().endsWith(" 1:18-25"));
        verses = text.findViewById(R.id.plan_texto_list);
        swipe(verses.getChildAt(0), 300, 40);
        assertNull("no reading after the last one", started(NewPlanoTexto.class));
        swipe(verses.getChildAt(0), 40, 300);
        assertEquals(0, started(NewPlanoTexto.class).getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, -1));
    }

    @Test
    public void resetAndRemoveClearOnlyThisPlanAndInfoShowsItsDays() throws Exception {
        long yesterday = System.currentTimeMillis() - 86400000L;
        options().edit().putLong("evangelhos_date", yesterday).putBoolean("evangelhos_0_0", true)
                .putLong("internet_evangelhos_date", yesterday).putBoolean("internet_evangelhos_0_0", true).commit();
        Intent intent = openFromCatalogue("Os Evangelhos");
        ReflexaoTextoActivityAnimation plan = Robolectric.buildActivity(ReflexaoTextoActivityAnimation.class, intent).setup().get();
        settle();

        started(Object.class);
        shadowOf(plan).clickMenuItem(R.id.infoplan);
        InfoPlanoActivity info = Robolectric.buildActivity(InfoPlanoActivity.class, started(InfoPlanoActivity.class)).setup().get();
        String html = ((TextView) info.findViewById(R.id.infoplantext)).getText().toString();
        assertTrue(html, html.contains("Os Evangelhos") && html.contains("43N_3_22_36"));

        shadowOf(plan).clickMenuItem(R.id.erasehistory);
        assertTrue(plan.isFinishing());
        assertNotNull("the plan reopens", started(ReflexaoTextoActivityAnimation.class));
        assertFalse(options().contains("evangelhos_date"));
        assertFalse(options().contains("evangelhos_0_0"));
        assertEquals(yesterday, options().getLong("internet_evangelhos_date", 0));
        assertTrue(options().getBoolean("internet_evangelhos_0_0", false));

        plan = Robolectric.buildActivity(ReflexaoTextoActivityAnimation.class, intent).setup().get();
        assertTrue(options().contains("evangelhos_date"));
        shadowOf(plan).clickMenuItem(R.id.removeplano);
        assertFalse(options().contains("evangelhos_date"));
        assertTrue(options().contains("internet_evangelhos_date"));
        Intent home = started(com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer.class);
        assertEquals("newplano", home.getStringExtra("classw"));
    }
}
