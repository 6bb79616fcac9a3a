package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.Notification_APOPlano_Receiver;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Notification_Plano_ReceiverTest {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarms that reach the plan reminder receiver. */
    private static int planAlarms() {
        int n = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            if (target.getComponent() != null && target.getComponent().getClassName().equals(Notification_Plano_Receiver.class.getName())) n++;
        }
        return n;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theDailyReminderPostsThePlanNotificationThatOpensThePlansTab() throws Exception {
        options().edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        ReflexaoTextoActivityAnimation plan = Robolectric.buildActivity(ReflexaoTextoActivityAnimation.class, openFromCatalogue("Sabedoria")).setup().get();
        settle();
        assertEquals(0, planAlarms());
        long before = System.currentTimeMillis();
        shadowOf(plan).clickMenuItem(R.id.ativa_not);
        assertEquals(1, options().getInt("pushplanoF", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(plan).getBoolean("NEW_pushplanoF", false));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(23 * 3600000L, alarm.getTriggerAtMs() - before, 60000L);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Notification_Plano_Receiver.class.getName(), fired.getComponent().getClassName());

        // The alarm fires: the receiver named in the manifest posts on the "plano" channel.
        alarm.operation.send();
        settle();
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("plano", notification.getChannelId());
        assertEquals(plan.getString(R.string.options_section_plans), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(plan.getString(R.string.notplano_subtitle, "Sabedoria"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(YourAppMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("newplano", open.getStringExtra("classw"));
        YourAppMainActivity home = Robolectric.buildActivity(YourAppMainActivity.class, open).setup().get();
        settle();
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue("the bottom-navigation home shows the plans tab", shown.contains("Todos os planos") && shown.contains("0%"));

        shadowOf(plan).clickMenuItem(R.id.deativa_not);
        assertEquals(0, planAlarms());
    }

    @Test
    public void remindersAreOffUntilSwitchedOnAndStopAfterTheLastDay() throws Exception {
        // Switched off: a reminder that still fires posts nothing.
        Intent fire = new Intent(RuntimeEnvironment.getApplication(), Notification_Plano_Receiver.class).putExtra("titPlano", "Os Evangelhos");
        new Notification_Plano_Receiver().onReceive(RuntimeEnvironment.getApplication(), fire);
        new Notification_APOPlano_Receiver().onReceive(RuntimeEnvironment.getApplication(), fire);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Switched on, a plan started now schedules its own reminder on its first open ...
        options().edit().putInt("pushplanoF", 1).commit();
        options().edit().putLong("evangelhos_date", System.currentTimeMillis() - 2 * 86400000L).commit();
        Intent intent = openFromCatalogue("Os Evangelhos");
        ReflexaoTextoActivityAnimation plan = Robolectric.buildActivity(ReflexaoTextoActivityAnimation.class, intent).setup().get();
        assertEquals("a plan already started schedules nothing on a later open", 0, planAlarms());
        shadowOf(plan).clickMenuItem(R.id.ativa_not);
        assertEquals(1, planAlarms());

        // ... and finishing the last reading of the plan's last day cancels it.
        started(Object.class);
        plan.findViewById(R.id.floatingActionButton).performClick();
        Intent last = started(NewPlanoTexto.class);
        assertEquals(2, last.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, -1));
        NewPlanoTexto text = Robolectric.buildActivity(NewPlanoTexto.class, last).setup().get();
        text.findViewById(R.id.plan_texto_fab).performClick();
        assertEquals(0, planAlarms());

        // The apostolica reminder opens the plans tab of the drawer home.
        new Notification_APOPlano_Receiver().onReceive(RuntimeEnvironment.getApplication(), fire);
        Notification apo = shadowOf(notifications()).getAllNotifications().get(0);
        Intent open = shadowOf(apo.contentIntent).getSavedIntent();
        assertEquals(YourAppMainActivityDrawer.class.getName(), open.getComponent().getClassName());
        assertEquals("newplanoapo", open.getStringExtra("classw"));
    }
}
