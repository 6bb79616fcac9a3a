/*
 * Robolectric test of the verse-of-the-day screen, from the daily alarm the reader schedules to
 * each action on the screen. The alarm's broadcast posts a notification on the "verseday" channel,
 * and that notification's content intent opens the screen. The date in the menu's action view
 * steps back and forward a day at a time, and the verse shown follows it; from there the copy,
 * image and tap actions are checked.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.SideScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.TextView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class VerseDayActivityTest {

    static final String GENESIS_1_1 = "Gênesis - 1.1: No princípio criou Deus os céus e a terra.";

    /**
     * The verse shown, read from the screen's text view.
     */
    static String shown(VerseDayActivity day) {
        return ((TextView) day.findViewById(R.id.verde_text)).getText().toString();
    }

    /**
     * The date is read from the menu item's action view, not from the layout.
     */
    static String date(VerseDayActivity day) throws Exception {
        return ((TextView) menu(day).findItem(R.id.devocional_data).getActionView().findViewById(R.id.devotional_data)).getText().toString();
    }

    @Test
    public void theReadersDailyAlarmPostsTheReminderThatOpensTheVerseOfTheDay() throws Exception {
        // Opening the reader is what schedules the daily alarm.
        reader();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Sending the alarm's saved intent plays the part of the alarm firing, and settle() lets
        // the notification be posted.
        app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        settle();
        Notification reminder = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("verseday", reminder.getChannelId());
        VerseDayActivity day = start(shadowOf(reminder.contentIntent).getSavedIntent());

        // on to the first day of the year, whose verse is the list's first: Genesis 1:1
        for (int i = 0; i < 370 && !date(day).equals("01/01"); i++) shadowOf(day).clickMenuItem(R.id.devocional_avancar);
        assertEquals(GENESIS_1_1, shown(day));
        // Stepping back from 01/01 shows 30/12, and two steps forward return to 01/01 with the
        // same verse.
        shadowOf(day).clickMenuItem(R.id.devocional_voltar);
        assertEquals("30/12", date(day));
        shadowOf(day).clickMenuItem(R.id.devocional_avancar);
        shadowOf(day).clickMenuItem(R.id.devocional_avancar);
        assertEquals("01/01", date(day));
        assertEquals(GENESIS_1_1, shown(day));

        day.findViewById(R.id.verde_copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the shown verse plus " - Bíblia Offline".
        assertEquals(GENESIS_1_1 + " - Bíblia Offline", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        day.findViewById(R.id.verde_image_button).performClick();
        Intent image = next();
        assertEquals(ShareImageActivity.class.getName(), image.getComponent().getClassName());
        // The image button passes the verse's book as "livrod", "01O" for Genesis.
        assertEquals("01O", image.getStringExtra("livrod"));

        day.findViewById(R.id.verde_text).performClick();
        assertEquals("01O 1:1", place());
        assertTrue(readerOpened());
    }
}
