/*
 * Exercises the apostolica reading plan apo_igreja through the PlanTests helpers: the subscription
 * gate on the apostolica menu, opening the plan from the catalogue with its day tabs, devotional,
 * passage and info screens, and then the reminder alarm, sharing the header picture and removing
 * the plan. Plan progress lives in the options preferences under keys that start with the plan id.
 * FileProvider paths are forgotten before and after each test, so files shared by one test do not
 * carry into another.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApostolicaMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.util.List;

/** The apostolica plan apo_igreja: three days, with a devotional on the first day only. */
@RunWith(RobolectricTestRunner.class)
public class PlanosApoActivityAnimationTest {

    @Before
    @After
    public void forgetSharedPaths() throws Exception {
        forgetFileProviderPaths();
    }

    @Test
    public void withoutTheSubscriptionTheApostolicaMenuLeadsToTheSubscriptionScreen() throws Exception {
        Activity menu = show(ApostolicaMainActivity.class, null);
        // Without a subscription the menu finishes at once, starts the subscription screen and
        // never inflates its own menu.
        assertTrue(menu.isFinishing());
        assertNotNull(started(SubApostolicaActivity.class));
        assertNull(menu.findViewById(R.id.apostolicaMenu));
    }

    @Test
    public void thePlanFromTheCatalogueOpensItsDevotionalThenItsPassagesAndItsInfo() throws Exception {
        PlanosApoActivityAnimation plan = show(PlanosApoActivityAnimation.class, openFromCatalogue("A igreja primitiva"));
        // Opening the plan stores its start time under apo_igreja_date.
        assertTrue(options().getLong("apo_igreja_date", 0) > 0);
        TabLayout tabs = plan.findViewById(R.id.tabanim_tabs);
        // One tab for each day of the three-day plan.
        assertEquals(3, tabs.getTabCount());
        assertEquals("A igreja primitiva", text(plan, R.id.string_titulo));
        // Day 0 lists the devotional before its passage; day 1 has the passage alone.
        assertEquals("[Devocional, Mateus 1]", texts(dayPage(plan, 0)).toString());
        assertEquals("[João 3]", texts(dayPage(plan, 1)).toString());

        // Matching any class, this takes the activity started so far off the queue, so the lookup
        // after the click concerns the button's target.
        started(Object.class);
        // On the first tab the button opens the devotional, since day 0 has one.
        plan.findViewById(R.id.floatingActionButton).performClick();
        assertTrue(text(show(DevPlanoTextoActivity.class, started(DevPlanoTextoActivity.class)), R.id.devocional).contains("doutrina dos apóstolos"));
        tabs.getTabAt(1).select();
        // On day 1, which has no devotional, the same button opens the passage screen.
        plan.findViewById(R.id.floatingActionButton).performClick();
        NewPlanoTexto passage = show(NewPlanoTexto.class, started(NewPlanoTexto.class));
        assertTrue(texts(passage.findViewById(R.id.plan_texto_list)).toString().contains("chamado Nicodemos"));

        shadowOf(plan).clickMenuItem(R.id.infoplan);
        String info = text(show(InfoAPOPlanoActivity.class, started(InfoAPOPlanoActivity.class)), R.id.infoplantext);
        assertTrue(info, info.contains("A igreja primitiva") && info.contains("39O_4"));
    }

    @Test
    public void reminderShareAndRemove() throws Exception {
        PlanosApoActivityAnimation plan = show(PlanosApoActivityAnimation.class, openFromCatalogue("A igreja primitiva"));
        shadowOf(plan).clickMenuItem(R.id.ativa_not);
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) plan.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Fires the newest alarm's PendingIntent directly instead of waiting for its time.
        alarms.get(alarms.size() - 1).operation.send();
        settle();
        Notification reminder = shadowOf((NotificationManager) plan.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification text is notplano_subtitle formatted with the plan title.
        assertEquals(plan.getString(R.string.notplano_subtitle, "A igreja primitiva"), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(YourAppMainActivityDrawer.class.getName(), open.getComponent().getClassName());
        // Tapping the reminder opens the drawer home with classw "newplanoapo".
        assertEquals("newplanoapo", open.getStringExtra("classw"));

        // The header picture goes out through the app's FileProvider.
        started(Object.class);
        shadowOf(plan).clickMenuItem(R.id.share_plano);
        Intent chooser = awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picture URI sits inside the intent that the chooser wraps.
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(plan.getPackageName() + ".provider", image.getAuthority());
        // The picture is written to images/image.png in the cache before it is shared.
        assertTrue(new File(plan.getCacheDir(), "images/image.png").length() > 0);

        // apo_igreja_0_0 belongs to this plan, while apo_igreja2_date only shares its prefix.
        options().edit().putBoolean("apo_igreja_0_0", true).putLong("apo_igreja2_date", 1L).commit();
        shadowOf(plan).clickMenuItem(R.id.removeplano);
        // Removal drops this plan's keys but keeps apo_igreja2_date, so it does not go by the bare
        // "apo_igreja" prefix.
        assertFalse(options().contains("apo_igreja_date") || options().contains("apo_igreja_0_0"));
        assertTrue(options().contains("apo_igreja2_date"));
        // After removal the drawer home is started with the same classw as the reminder.
        Intent home = started(YourAppMainActivityDrawer.class);
        assertEquals("newplanoapo", home.getStringExtra("classw"));
        assertTrue("the plans tab is shown", texts(show(YourAppMainActivityDrawer.class, home).getWindow().getDecorView()).contains("Todos os planos"));
    }
}
