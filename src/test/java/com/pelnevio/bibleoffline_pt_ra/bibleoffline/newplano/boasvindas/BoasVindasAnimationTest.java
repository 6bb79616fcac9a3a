/*
 * Runs the online welcome plan in a Portuguese locale and follows its day chains: a welcome text
 * leading to a passage on day one, and a verse, a video and an image on day two. The forward
 * button on each screen stores a tick under the plan name, day and item, then starts the next
 * item's screen; the last item starts none. The alarm count shows the reminder being scheduled on
 * request and cancelled once the final item of the final day is read.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.CheckPlanoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The online plan internet_evangelhos of the seed: two days read from the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt")
public class BoasVindasAnimationTest {

    /**
     * Counts the alarms currently scheduled with the platform alarm service, as seen through
     * Robolectric's shadow: 1 after the reminder is switched on, 0 once the plan ends.
     */
    private static int alarms(BoasVindasAnimation plan) {
        return shadowOf((AlarmManager) plan.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void theFirstDayChainGoesFromTheWelcomeTextToThePassage() throws Exception {
        BoasVindasAnimation plan = show(BoasVindasAnimation.class, openFromCatalogue("Boas-vindas aos Evangelhos"));
        // Opening the plan for the first time stores a start date, so this key goes from missing
        // to a positive time.
        assertTrue(options().getLong("internet_evangelhos_date", 0) > 0);
        assertEquals(2, ((TabLayout) plan.findViewById(R.id.tabanim_tabs)).getTabCount());
        assertEquals("Leitura dos Evangelhos em poucos dias, com vídeo e imagem.", text(plan, R.id.string_descricao));
        assertEquals("[Boas-vindas, Mateus 1]", texts(dayPage(plan, 0)).toString());

        started(Object.class);
        plan.findViewById(R.id.floatingActionButton).performClick();
        DevPlanoTextoActivity welcome = show(DevPlanoTextoActivity.class, started(DevPlanoTextoActivity.class));
        assertEquals("Boas-vindas", welcome.getTitle().toString());
        assertTrue(text(welcome, R.id.devocional).contains("Hoje começamos a leitura dos Evangelhos."));
        welcome.findViewById(R.id.fabava).performClick();
        // The welcome is item 0 of day 0 and the passage is item 1, so the two ticks land on the
        // 0_0 and 0_1 keys.
        assertTrue(options().getBoolean("internet_evangelhos_0_0", false));
        NewPlanoTexto passage = show(NewPlanoTexto.class, started(NewPlanoTexto.class));
        // The passage list for Mateus 1 holds twenty-six rows.
        assertEquals(26, ((RecyclerView) passage.findViewById(R.id.plan_texto_list)).getAdapter().getItemCount());
        passage.findViewById(R.id.plan_texto_fab).performClick();
        assertTrue(options().getBoolean("internet_evangelhos_0_1", false));
        assertTrue(passage.isFinishing());

        // The info page is the link of the plan's document, in the device language.
        shadowOf(plan).clickMenuItem(R.id.infoplan);
        settle();
        assertEquals(Uri.parse("https://plans.example/pt/evangelhos"), next().getData());
    }

    @Test
    public void theSecondDayRunsThroughVerseVideoAndImage() throws Exception {
        // This offset is one day in milliseconds, so the plan opens on its second tab.
        options().edit().putLong("internet_evangelhos_date", System.currentTimeMillis() - 86400000L).commit();
        BoasVindasAnimation plan = show(BoasVindasAnimation.class, openFromCatalogue("Boas-vindas aos Evangelhos"));
        assertEquals(1, ((TabLayout) plan.findViewById(R.id.tabanim_tabs)).getSelectedTabPosition());
        assertEquals("[João 3:1-8, João 3:16, Vídeo do dia, Imagem do dia]", texts(dayPage(plan, 1)).toString());
        shadowOf(plan).clickMenuItem(R.id.ativa_not);
        // The notification menu item schedules exactly one reminder alarm.
        assertEquals(1, alarms(plan));

        started(Object.class);
        row(dayPage(plan, 1), "Vídeo do dia").performClick();
        VideoPlanoActivity video = show(VideoPlanoActivity.class, started(VideoPlanoActivity.class));
        assertEquals("Vídeo do dia", video.getTitle().toString());
        video.findViewById(R.id.playButton).performClick();
        assertEquals("J7sgH1qfZVY", started(FullscreenDemoActivity.class).getStringExtra("EXTRALINK"));
        // The video is item 2 of day 1 and the image is item 3, the last one. The image button
        // therefore stores 1_3 and starts nothing, and because day 1 is the plan's last day the
        // reminder is cancelled as well.
        video.findViewById(R.id.nextFab).performClick();
        assertTrue(options().getBoolean("internet_evangelhos_1_2", false));
        ImagemPlanoActivity image = show(ImagemPlanoActivity.class, started(ImagemPlanoActivity.class));
        assertEquals("Imagem do dia", image.getTitle().toString());
        image.findViewById(R.id.fab_next).performClick();
        assertTrue(options().getBoolean("internet_evangelhos_1_3", false));
        assertNull("the last item ends the chain", next());
        assertEquals("the last item of the last day ends the reminder", 0, alarms(plan));

        // Day one is behind: the catch-up screen gets the plan and its length.
        plan.findViewById(R.id.diasfaltaplano).performClick();
        // This screen is started for a result, so it is read from the shadow's for-result record
        // rather than from the plain started list; with the plan started a day earlier, the screen
        // reports one missed day.
        Intent check = shadowOf(plan).getNextStartedActivityForResult().intent;
        CheckPlanoActivity catchUp = show(CheckPlanoActivity.class, check);
        assertEquals(catchUp.getString(R.string.check_misseddays, 1), text(catchUp, R.id.missedDaysText));
    }
}
