package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VerseDayActivityTest {

    static String shown(VerseDayActivity day) {
        return ((TextView) day.findViewById(R.id.verde_text)).getText().toString();
    }

    static String date(VerseDayActivity day) throws Exception {
        return ((TextView) menu(day).findItem(R.id.devocional_data).getActionView().findViewById(R.id.devotional_data)).getText().toString();
    }

    @Test
    public void theReadersDailyAlarmPostsTheReminderThatOpensTheVerseOfTheDay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        reader();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("verseday", reminder.getChannelId());
        VerseDayActivity day = start(shadowOf(reminder.contentIntent).getSavedIntent());

        // step to the first day of the year: the first verse of the list, Genesis 1:1
        for (int i = 0; i < 370 && !date(day).equals("01/01"); i++) shadowOf(day).clickMenuItem(R.id.devocional_avancar);
        assertEquals("Gênesis - 1.1: No princípio criou Deus os céus e a terra.", shown(day));
        shadowOf(day).clickMenuItem(R.id.devocional_voltar);
        assertEquals("30/12", date(day));
        shadowOf(day).clickMenuItem(R.id.devocional_avancar);
        shadowOf(day).clickMenuItem(R.id.devocional_avancar);
        assertEquals("01/01", date(day));
        assertEquals("Gênesis - 1.1: No princípio criou Deus os céus e a terra.", shown(day));

        day.findViewById(R.id.verde_copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown(day) + " - Bíblia Offline", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        day.findViewById(R.id.verde_image_button).performClick();
        Intent image = next();
        assertEquals(ShareImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("01O", image.getStringExtra("livrod"));
        assertEquals("1", image.getStringExtra("capd"));

        day.findViewById(R.id.verde_text).performClick();
        assertEquals("01O", prefs().getString("livro", ""));
        assertEquals(1, prefs().getInt("cap", 0));
        assertEquals(1, prefs().getInt("ver", 0));
        assertEquals(YourAppMainActivityDrawer.class.getName(), next().getComponent().getClassName());
    }
}
