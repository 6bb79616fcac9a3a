/*
 * Drives the daily reading-plan screen through Robolectric and checks what it stores in the
 * options preferences under keys built from the plan name, a day index and an item index. Each
 * test opens a plan from the catalogue with the shared helpers, then follows the screens that plan
 * starts: the devotional, the passage, the info page and the drawer. The stored start date decides
 * which day tab opens, so tests seed that key one day back to land on the second day. The stored
 * keys also show that erasing or removing one plan leaves a plan with a prefixed name untouched.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReflexaoTextoActivityAnimationTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000. Subtracting it from the current
     * time makes a plan look as if it started yesterday.
     */
    private static final long DAY = 86400000L;

    /**
     * Finds the row whose text is the reading and returns the checkbox from that row's parent, so
     * a tick is checked per reading rather than by its position on the page.
     */
    private static CheckBox box(View page, String reading) {
        return ((View) find(page, reading).getParent()).findViewById(R.id.checkBox);
    }

    @Test
    public void firstOpenStartsThePlanAndTheDayChainMarksItRead() throws Exception {
        // Read before the activity is built, so a start date written during setup must be at least
        // this value; an older date already in storage would fail the assertion below.
        long before = System.currentTimeMillis();
        ActivityController<ReflexaoTextoActivityAnimation> controller =
                Robolectric.buildActivity(ReflexaoTextoActivityAnimation.class, openFromCatalogue("Sabedoria")).setup();
        ReflexaoTextoActivityAnimation plan = controller.get();
        settle();
        assertTrue(options().getLong("sabedoria_date", 0) >= before);
        TabLayout tabs = plan.findViewById(R.id.tabanim_tabs);
        // Three tabs, one per day of this plan; a first open selects the first tab, and the header
        // reads day 1 of 3.
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(plan.getString(R.string.diastotaisplano, 1, 3), text(plan, R.id.dias_totais));
        assertEquals("[Devocional, Salmos 23:1-3]", texts(dayPage(plan, 0)).toString());

        // The day's chain: devotional, then the passage, each marked read by its button.
        started(Object.class);
        plan.findViewById(R.id.floatingActionButton).performClick();
        DevPlanoTextoActivity dev = show(DevPlanoTextoActivity.class, started(DevPlanoTextoActivity.class));
        assertTrue(text(dev, R.id.devocional).contains("medita na palavra"));
        dev.findViewById(R.id.fabava).performClick();
        // The devotional gets its own per-day key, separate from the day_item keys of the
        // readings, and its button also starts the day's passage, which is checked next.
        assertTrue(options().getBoolean("sabedoria_devotional_0", false));
        NewPlanoTexto passage = show(NewPlanoTexto.class, started(NewPlanoTexto.class));
        String verses = texts(passage.findViewById(R.id.plan_texto_list)).toString();
        // The passage shows only verses 1 to 3, so the text of verse 4 must be absent.
        assertTrue(verses, verses.contains("O Senhor é o meu pastor") && verses.contains("Refrigera a minha alma"));
        assertFalse(verses, verses.contains("vale da sombra"));
        passage.findViewById(R.id.plan_texto_fab).performClick();
        assertTrue(options().getBoolean("sabedoria_0_0", false));
        // Ticking the passage stores day 0, item 0 and closes the passage screen.
        assertTrue(passage.isFinishing());

        // Back on the plan: the day shows read and the plan is up to date.
        controller.pause().resume();
        settle();
        assertTrue(box(dayPage(plan, 0), "Salmos 23:1-3").isChecked());
        assertEquals(plan.getString(R.string.diasemdiaplano), text(plan, R.id.diasfaltaplano));
        // A reading can also be ticked in the day list.
        box(dayPage(plan, 1), "Salmos 23:4-6").performClick();
        assertTrue(options().getBoolean("sabedoria_1_0", false));
    }

    /**
     * Sends a three-event drag at y = 100: down at fromX, a move to the midpoint 30 ms later, then
     * up at toX after 60 ms. A drag from 300 to 40 passes through 170 and reads as a right-to-left
     * swipe.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void aPlanStartedYesterdayOpensOnItsSecondDayAndSwipesBetweenReadings() throws Exception {
        // With the start date one day back, the plan opens on tab index 1 and reports one day of
        // difference.
        options().edit().putLong("evangelhos_date", System.currentTimeMillis() - DAY).commit();
        ReflexaoTextoActivityAnimation plan = show(ReflexaoTextoActivityAnimation.class, openFromCatalogue("Os Evangelhos"));
        TabLayout tabs = plan.findViewById(R.id.tabanim_tabs);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(plan.getString(R.string.diasfaltaplano, 1), text(plan, R.id.diasfaltaplano));

        // Selecting the first day's tab again makes the button open that day's first passage.
        tabs.getTabAt(0).select();
        started(Object.class);
        plan.findViewById(R.id.floatingActionButton).performClick();
        NewPlanoTexto passage = show(NewPlanoTexto.class, started(NewPlanoTexto.class));
        assertEquals("Mateus 1:1-17", text(passage, R.id.plan_texto_titulo));
        RecyclerView verses = passage.findViewById(R.id.plan_texto_list);

        // A right-to-left swipe on the first verse row opens the day's next reading and passes its
        // index, 1, in the tab-verse extra.
        swipe(verses.getChildAt(0), 300, 40);
        Intent second = started(NewPlanoTexto.class);
        assertEquals(1, second.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, -1));
        passage = show(NewPlanoTexto.class, second);
        assertEquals("Mateus 1:18-25", text(passage, R.id.plan_texto_titulo));
        verses = passage.findViewById(R.id.plan_texto_list);
        // On the last reading the same swipe starts nothing, while the opposite swipe opens
        // reading 0 again.
        swipe(verses.getChildAt(0), 300, 40);
        assertNull("no reading after the last one", started(NewPlanoTexto.class));
        swipe(verses.getChildAt(0), 40, 300);
        assertEquals(0, started(NewPlanoTexto.class).getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, -1));
    }

    @Test
    public void resetAndRemoveClearOnlyThisPlanAndInfoShowsItsDays() throws Exception {
        long yesterday = System.currentTimeMillis() - DAY;
        // Seeds a start date and one tick both for this plan and for a plan whose keys add a
        // prefix to the same name, so the test can tell whether clearing one spills over to the
        // other.
        options().edit().putLong("evangelhos_date", yesterday).putBoolean("evangelhos_0_0", true)
                .putLong("internet_evangelhos_date", yesterday).putBoolean("internet_evangelhos_0_0", true).commit();
        Intent intent = openFromCatalogue("Os Evangelhos");
        ReflexaoTextoActivityAnimation plan = show(ReflexaoTextoActivityAnimation.class, intent);
        started(Object.class);
        shadowOf(plan).clickMenuItem(R.id.infoplan);
        String info = text(show(InfoPlanoActivity.class, started(InfoPlanoActivity.class)), R.id.infoplantext);
        // The info screen names the plan and lists its readings by code strings; the test checks
        // only that one code is present.
        assertTrue(info, info.contains("Os Evangelhos") && info.contains("43N_3_22_36"));

        // Erasing history finishes the screen, restarts the plan and deletes only this plan's
        // keys, while the prefixed plan keeps its date and tick.
        shadowOf(plan).clickMenuItem(R.id.erasehistory);
        assertTrue(plan.isFinishing());
        assertNotNull("the plan reopens", started(ReflexaoTextoActivityAnimation.class));
        assertFalse(options().contains("evangelhos_date") || options().contains("evangelhos_0_0"));
        assertEquals(yesterday, options().getLong("internet_evangelhos_date", 0));
        assertTrue(options().getBoolean("internet_evangelhos_0_0", false));

        // Reopening writes a fresh start date; removing the plan deletes it again and opens the
        // drawer with the classw extra set to newplano.
        plan = show(ReflexaoTextoActivityAnimation.class, intent);
        assertTrue(options().contains("evangelhos_date"));
        shadowOf(plan).clickMenuItem(R.id.removeplano);
        assertFalse(options().contains("evangelhos_date"));
        assertTrue(options().contains("internet_evangelhos_date"));
        assertEquals("newplano", started(YourAppMainActivityDrawer.class).getStringExtra("classw"));
    }
}
