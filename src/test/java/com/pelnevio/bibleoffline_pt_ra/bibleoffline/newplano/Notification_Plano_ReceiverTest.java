/*
 * Tests the plan reminder chain. The plan screen's menu schedules or cancels a daily alarm aimed
 * at Notification_Plano_Receiver, and when fired the receiver posts a notification on the "plano"
 * channel that opens the home's plans tab. planAlarms keeps only the scheduled alarms whose
 * PendingIntent names that receiver, and posted returns every notification the shadow manager
 * holds. The second test shows the receiver stays silent while reminders are off, and that
 * finishing the plan's last reading cancels the alarm.
 */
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Notification_Plano_ReceiverTest {

    /** The alarms that reach the plan reminder receiver. */
    private static List<ScheduledAlarm> planAlarms() {
        List<ScheduledAlarm> found = new ArrayList<>();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // getSavedIntent gives the intent each alarm's PendingIntent wraps; alarms with no
        // component are skipped rather than dereferenced.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            if (target.getComponent() != null && target.getComponent().getClassName().equals(Notification_Plano_Receiver.class.getName())) found.add(alarm);
        }
        return found;
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theDailyReminderPostsThePlanNotificationThatOpensThePlansTab() throws Exception {
        options().edit().putBoolean("menufirst", true).putInt("escolheumenu", 2).commit();
        ReflexaoTextoActivityAnimation plan = show(ReflexaoTextoActivityAnimation.class, openFromCatalogue("Sabedoria"));
        // Opening a plan alone schedules no reminder.
        assertTrue(planAlarms().isEmpty());
        long before = System.currentTimeMillis();
        shadowOf(plan).clickMenuItem(R.id.ativa_not);
        // Switching reminders on stores 1 under pushplanoF in Options and a true NEW_pushplanoF in
        // the default preferences.
        assertEquals(1, options().getInt("pushplanoF", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(plan).getBoolean("NEW_pushplanoF", false));
        ScheduledAlarm alarm = planAlarms().get(0);
        // The alarm repeats daily and first fires about 23 hours after the tap, allowing one
        // minute of slack.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(23 * 3600000L, alarm.getTriggerAtMs() - before, 60000L);

        // The alarm fires: the receiver named in the manifest posts on the "plano" channel.
        alarm.operation.send();
        settle();
        Notification notification = posted().get(0);
        assertEquals("plano", notification.getChannelId());
        assertEquals(plan.getString(R.string.options_section_plans), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(plan.getString(R.string.notplano_subtitle, "Sabedoria"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The notification's tap opens the home with classw set to newplano, and with escolheumenu
        // 2 that home shows the plans tab.
        assertEquals("newplano", open.getStringExtra("classw"));
        List<String> home = texts(show(YourAppMainActivity.class, open).getWindow().getDecorView());
        assertTrue("the bottom-navigation home shows the plans tab", home.contains("Todos os planos") && home.contains("0%"));

        shadowOf(plan).clickMenuItem(R.id.deativa_not);
        assertTrue(planAlarms().isEmpty());
    }

    @Test
    public void remindersAreOffUntilSwitchedOnAndStopAfterTheLastDay() throws Exception {
        // Called directly while pushplanoF was never set, the receiver posts nothing.
        new Notification_Plano_Receiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("titPlano", "Os Evangelhos"));
        assertTrue("switched off, a reminder that fires posts nothing", posted().isEmpty());

        // Switched on, a plan opened again (not started now) keeps its reminder as it was ...
        options().edit().putInt("pushplanoF", 1).putLong("evangelhos_date", System.currentTimeMillis() - 2 * 86400000L).commit();
        ReflexaoTextoActivityAnimation plan = show(ReflexaoTextoActivityAnimation.class, openFromCatalogue("Os Evangelhos"));
        assertTrue(planAlarms().isEmpty());
        shadowOf(plan).clickMenuItem(R.id.ativa_not);
        assertEquals(1, planAlarms().size());
        // ... and finishing the last reading of the plan's last day cancels it.
        started(Object.class);
        plan.findViewById(R.id.floatingActionButton).performClick();
        // Finishing the reading on NewPlanoTexto is what cancels the alarm here.
        show(NewPlanoTexto.class, started(NewPlanoTexto.class)).findViewById(R.id.plan_texto_fab).performClick();
        assertTrue(planAlarms().isEmpty());
    }
}
