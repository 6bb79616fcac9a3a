/*
 * Drives the catch-up screen for a plan whose state is written straight into the Options
 * preferences. catchUp opens the plan screen from the catalogue and taps its missed-days label,
 * which starts CheckPlanoActivity for a result. The plan and request fields keep the caller and
 * its intent, so each test can feed the catch-up result back through receiveResult. The tests
 * cover jumping to a missed day, restarting, and advancing.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** "Os Evangelhos" started two days ago with only its first day read, and its catch-up screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckPlanoActivityTest {

    private static final long DAY = 86400000L;
    private ReflexaoTextoActivityAnimation plan;
    private Intent request;

    /**
     * The request is peeked first so its intent can be kept in request, then taken, so that its
     * request code of 99 can be checked.
     */
    private CheckPlanoActivity catchUp() throws Exception {
        options().edit().putLong("evangelhos_date", System.currentTimeMillis() - 2 * DAY).putBoolean("evangelhos_0_0", true).commit();
        plan = show(ReflexaoTextoActivityAnimation.class, openFromCatalogue("Os Evangelhos"));
        plan.findViewById(R.id.diasfaltaplano).performClick();
        request = shadowOf(plan).peekNextStartedActivityForResult().intent;
        assertEquals(99, shadowOf(plan).getNextStartedActivityForResult().requestCode);
        return show(CheckPlanoActivity.class, request);
    }

    /**
     * Whole days since the stored start, rounded, so a start set two days back a few milliseconds
     * ago still counts as 2.
     */
    private static long daysSinceStart() {
        return Math.round((System.currentTimeMillis() - options().getLong("evangelhos_date", 0)) / (double) DAY);
    }

    @Test
    public void listsTheMissedDayAndTappingItGoesToThatDay() throws Exception {
        CheckPlanoActivity check = catchUp();
        assertEquals("Os Evangelhos", text(check, R.id.planTitle));
        assertEquals(check.getString(R.string.check_misseddays, 1), text(check, R.id.missedDaysText));
        assertEquals(check.getString(R.string.check_subtitle, 3, 3, 33), text(check, R.id.subtitleText));
        RecyclerView days = check.findViewById(R.id.dayList);
        // The plan started two days ago, so today is day index 2. Day 0 is read, which leaves day
        // 1 as the single missed day, and jumping to it selects tab 1.
        assertEquals(1, days.getAdapter().getItemCount());
        days.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        shadowOf(plan).receiveResult(request, Activity.RESULT_OK, shadowOf(check).getResultIntent());
        assertEquals(1, ((TabLayout) plan.findViewById(R.id.tabanim_tabs)).getSelectedTabPosition());
    }

    @Test
    public void restartMakesTheFirstUnreadDayTodayAndAdvanceMarksTheDaysUpToTheChosenOne() throws Exception {
        CheckPlanoActivity check = catchUp();
        check.findViewById(R.id.restartButton).performClick();
        // Restart returns the custom code 365 and moves the start so the first unread day, index
        // 1, is today, one day after the start.
        assertEquals(365, shadowOf(check).getResultCode());
        assertEquals(1, daysSinceStart());
        // Drains earlier intents so that the relaunch the plan starts on getting 365 is the one
        // found below.
        started(Object.class);
        shadowOf(plan).receiveResult(request, 365, shadowOf(check).getResultIntent());
        assertTrue(plan.isFinishing());
        plan = show(ReflexaoTextoActivityAnimation.class, started(ReflexaoTextoActivityAnimation.class));
        assertEquals(1, ((TabLayout) plan.findViewById(R.id.tabanim_tabs)).getSelectedTabPosition());
        assertEquals(plan.getString(R.string.diasemdiaplano), text(plan, R.id.diasfaltaplano));

        // catchUp rewrites the start to two days back, undoing the restart for the advance case.
        check = catchUp();
        check.findViewById(R.id.advanceButton).performClick();
        ListView days = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, days.getAdapter().getCount());
        // Choosing entry 1 marks day 0's second reading and day 1 as read, leaves day 2 unread and
        // sets the start one day back.
        days.performItemClick(null, 1, 1);
        assertTrue(options().getBoolean("evangelhos_0_1", false) && options().getBoolean("evangelhos_1_0", false));
        assertFalse(options().getBoolean("evangelhos_2_0", false));
        assertEquals(1, daysSinceStart());
        assertEquals(365, shadowOf(check).getResultCode());
    }
}
