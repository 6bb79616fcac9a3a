package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckPlanoActivityTest {

    private static final long DAY = 86400000L;

    /** The plan "Os Evangelhos" started two days ago with only its first day read, and its catch-up screen. */
    private ReflexaoTextoActivityAnimation plan;
    private Intent request;

    private CheckPlanoActivity openCatchUp() throws Exception {
        options().edit().putLong("evangelhos_date", System.currentTimeMillis() - 2 * DAY).putBoolean("evangelhos_0_0", true).commit();
        plan = Robolectric.buildActivity(ReflexaoTextoActivityAnimation.class, openFromCatalogue("Os Evangelhos")).setup().get();
        settle();
        assertEquals(plan.getString(R.string.diasfaltaplano, 1), ((TextView) plan.findViewById(R.id.diasfaltaplano)).getText().toString());
        plan.findViewById(R.id.diasfaltaplano).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(99, forResult.requestCode);
        request = forResult.intent;
        CheckPlanoActivity check = Robolectric.buildActivity(CheckPlanoActivity.class, request).setup().get();
        settle();
        return check;
    }

    @Test
    public void listsTheMissedDayAndTappingItGoesToThatDay() throws Exception {
        CheckPlanoActivity check = openCatchUp();
        assertEquals("Os Evangelhos", ((TextView) check.findViewById(R.id.planTitle)).getText().toString());
        assertEquals(check.getString(R.string.check_misseddays, 1), ((TextView) check.findViewById(R.id.missedDaysText)).getText().toString());
        assertEquals(check.getString(R.string.check_subtitle, 3, 3, 33), ((TextView) check.findViewById(R.id.subtitleText)).getText().toString());
        RecyclerView days = check.findViewById(R.id.dayList);
        assertEquals(1, days.getAdapter().getItemCount());

        days.getChildAt(0).performClick();
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        shadowOf(plan).receiveResult(request, Activity.RESULT_OK, shadowOf(check).getResultIntent());
        assertEquals(1, ((TabLayout) plan.findViewById(R.id.tabanim_tabs)).getSelectedTabPosition());
    }

    @Test
    public void restartMakesTheFirstUnreadDayToday() throws Exception {
        CheckPlanoActivity check = openCatchUp();
        check.findViewById(R.id.restartButton).performClick();
        assertEquals(365, shadowOf(check).getResultCode());
        long start = options().getLong("evangelhos_date", 0);
        assertEquals(1, Math.round((System.currentTimeMillis() - start) / (double) DAY));

        started(Object.class);
        shadowOf(plan).receiveResult(request, 365, shadowOf(check).getResultIntent());
        assertTrue(plan.isFinishing());
        plan = Robolectric.buildActivity(ReflexaoTextoActivityAnimation.class, started(ReflexaoTextoActivityAnimation.class)).setup().get();
        settle();
        assertEquals(1, ((TabLayout) plan.findViewById(R.id.tabanim_tabs)).getSelectedTabPosition());
        assertEquals(plan.getString(R.string.diasemdiaplano), ((TextView) plan.findViewById(R.id.diasfaltaplano)).getText().toString());
    }

    @Test
    public void advanceMarksEveryDayUpToTheChosenOneRead() throws Exception {
        CheckPlanoActivity check = openCatchUp();
        check.findViewById(R.id.advanceButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView days = dialog.getListView();
        assertEquals(3, days.getAdapter().getCount());
        days.performItemClick(null, 1, 1);
        assertTrue(options().getBoolean("evangelhos_0_1", false));
        assertTrue(options().getBoolean("evangelhos_1_0", false));
        assertFalse(options().getBoolean("evangelhos_2_0", false));
        assertEquals(1, Math.round((System.currentTimeMillis() - options().getLong("evangelhos_date", 0)) / (double) DAY));
        assertEquals(365, shadowOf(check).getResultCode());
    }
}
