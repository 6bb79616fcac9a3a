/*
 * Tests the verse-of-the-day reminder hour. The first test walks from the drawer's profile list to
 * SettingsActivity, picks the first hour in the ListPreference, and checks the stored value, the
 * summary, and one daily alarm at that hour. The second test stores an hour before the drawer home
 * is built and checks that building the home schedules the alarm for it. verseDayAlarms reads the
 * scheduled alarms from Robolectric's AlarmManager and keeps only those whose saved intent has the
 * verse-of-the-day action.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.bible.ui.AppUtils;
import views.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The application context, used both for starting the screens and for reading preferences and
     * alarms.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the first PreferenceFragment among the screen's framework fragments and fails the
     * test if none has been added.
     */
    private static PreferenceFragment shown(SettingsActivity screen) {
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) return (PreferenceFragment) f;
        }
        throw new AssertionError("no settings shown");
    }

    /** The verse-of-the-day alarms now set. */
    private List<ShadowAlarmManager.ScheduledAlarm> verseDayAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // An alarm counts only if its PendingIntent's saved intent carries ACTION_VERSE_DAY,
            // so other alarms are ignored.
            if (AppUtils.ACTION_VERSE_DAY.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) found.add(alarm);
        }
        return found;
    }

    @Test
    public void profileSettingsRowSetsTheReminderHour() throws Exception {
        YourAppMainActivityDrawer home = Robolectric.buildActivity(YourAppMainActivityDrawer.class,
                new Intent(app, YourAppMainActivityDrawer.class)).setup().get();
        settle();
        ((NavigationView) home.findViewById(R.id.drawer_nav_view)).getMenu().performIdentifierAction(R.id.perfil_menu, 0);
        // The looper is settled so the profile list the menu action shows is in place before it is
        // read.
        settle();
        RecyclerView rows = home.findViewById(R.id.recycler_view);
        // Row 6 is scrolled to and settled because findViewHolderForAdapterPosition returns null
        // for a row that has not been laid out.
        rows.scrollToPosition(6);
        settle();
        // Activities started while the home opened are cleared, so the next one read is the one
        // this click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The click goes to itemLayout inside the row, not to the row's root view.
        rows.findViewHolderForAdapterPosition(6).itemView.findViewById(ViewIds.itemLayout).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        settle();
        ListPreference hour = (ListPreference) shown(screen).findPreference("NEW_verseday_times");
        // With no stored hour, the summary shows "14:00".
        assertEquals("14:00", hour.getSummary().toString());

        // The first preference in the list is the hour; clicking it opens the dialog of choices.
        ListView list = shown(screen).getView().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choice 0 is the hour 6.
        shadowOf(choices.getListView()).performItemClick(0);
        // The tap asks the dialog's window to close it by a post that a detached test window never
        // runs; closing it here delivers the same dismissal.
        choices.dismiss();
        // The looper is settled so the change listener can store the value and reschedule the
        // alarm.
        settle();

        // The hour is stored as a bare string ("6"), while the summary shows it padded as "06:00".
        assertEquals("6", PreferenceManager.getDefaultSharedPreferences(app).getString("NEW_verseday_times", null));
        assertEquals("06:00", hour.getSummary().toString());
        // Exactly one alarm must be left, so choosing a new hour replaces the old alarm instead of
        // adding one.
        assertEquals(1, verseDayAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = verseDayAlarms().get(0);
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The trigger is the next 06:00: strictly after now and no more than a day ahead. At 10:00
        // it falls on tomorrow's 06:00; at 05:00 it falls on today's.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void eachStartSchedulesTheReminderAtTheStoredHour() throws Exception {
        // commit stores "22" synchronously, before the home is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NEW_verseday_times", "22").commit();
        // Only building the home is needed; its start schedules the reminder.
        Robolectric.buildActivity(YourAppMainActivityDrawer.class, new Intent(app, YourAppMainActivityDrawer.class)).setup();
        settle();
        assertEquals(1, verseDayAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(verseDayAlarms().get(0).getTriggerAtMs());
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
    }
}
