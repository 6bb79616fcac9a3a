package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.pelnevio.bibleoffline_ko.R;

import app.bible.ui.AppUtils;

/**
 * The app's settings, opened straight on GeneralPreferenceFragment (the profile's settings row and
 * the inbox pass the PreferenceActivity extras for that). Holds the hour of the verse-of-the-day
 * reminder, "NEW_verseday_times", which the reader reads when it schedules the reminder.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    public static class GeneralPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            ListPreference hour = (ListPreference) findPreference("NEW_verseday_times");
            hour.setSummary(hour.getEntry());
            hour.setOnPreferenceChangeListener((Preference preference, Object value) -> {
                int index = hour.findIndexOfValue(value.toString());
                hour.setSummary(index >= 0 ? hour.getEntries()[index] : null);
                // The reminder moves to the new hour at once.
                AppUtils.resetVerseDay();
                AppUtils.scheduleDailyVerse(AppUtils.verseDayHour(Integer.parseInt(value.toString())));
                return true;
            });
        }
    }
}
