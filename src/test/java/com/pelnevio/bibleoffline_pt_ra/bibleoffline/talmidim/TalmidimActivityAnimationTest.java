/*
 * Robolectric tests of the Talmidim screen, whose pager of 365 reading days is fed from "talmidim"
 * entries in FirebaseDatabase. One test writes today's day, opens the screen through DevStart's
 * "talmidim" push route, and checks that the pager sits on today with its title and text and no
 * progress bar. The other removes "talmidim/total" and expects no pages and a bar that stays.
 * tearDown resets the database to its seed, because both tests change it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.start;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TalmidimActivityAnimationTest {

    @After
    public void tearDown() {
        FirebaseDatabase.resetToSeed();
    }

    @Test
    public void pushOpensTodaysDayWithItsText() throws Exception {
        // DAY_OF_YEAR starts at 1, so subtracting 1 gives the 0-based page, and the cap sends day
        // 366 of a leap year to page 364, the last. Example: February 1 is day 32, which is page
        // 31 under the key "032".
        int today = Math.min(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1, 364);
        Map<String, Object> day = new HashMap<>();
        day.put("titulo", "Dia de hoje");
        day.put("texto", "<p>Seguir <b>hoje</b></p>");
        FirebaseDatabase.getInstance().getReference("talmidim/dias/" + String.format(Locale.ENGLISH, "%03d", today + 1)).setValue(day);

        DevStart.home("talmidim", null);
        Activity talmidim = start(DevStart.started);
        ViewPager pager = talmidim.findViewById(R.id.tabanim_viewpager);
        assertEquals(365, pager.getAdapter().getCount());
        assertEquals(today, pager.getCurrentItem());
        // Titles are the day number padded to two digits, so page 31 is titled "32" and page 99 is
        // titled "100".
        assertEquals(String.format(Locale.ENGLISH, "%02d", today + 1), pager.getAdapter().getPageTitle(today));
        List<String> shown = texts(talmidim.getWindow().getDecorView());
        // The stored HTML must appear with its tags dropped, as "Seguir hoje".
        assertTrue(shown.toString(), shown.contains("Dia de hoje") && shown.contains("Seguir hoje"));
        assertEquals(View.GONE, talmidim.findViewById(R.id.progressBart).getVisibility());
    }

    @Test
    public void withoutADayCountNoPagesAndTheBarStays() throws Exception {
        FirebaseDatabase.getInstance().getReference("talmidim/total").removeValue();
        Activity talmidim = start(new Intent(RuntimeEnvironment.getApplication(), TalmidimActivityAnimation.class));
        assertEquals(0, ((ViewPager) talmidim.findViewById(R.id.tabanim_viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, talmidim.findViewById(R.id.progressBart).getVisibility());
    }
}
