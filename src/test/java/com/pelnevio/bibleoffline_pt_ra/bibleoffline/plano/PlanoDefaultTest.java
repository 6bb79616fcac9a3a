/*
 * Runs the chapter-by-chapter plan over a six-chapter sample Bible. The whole-Bible plan spreads
 * those six chapters over six days, one chapter each, and stores day ticks as a
 * semicolon-separated string. The plan menu moves between days, and choosing a start chapter
 * shortens the plan. The day's last row opens the reader at the day's chapter.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The sample Bible holds six chapters: Genesis 1-2, Psalm 23, Malachi 4, Matthew 1 and John 3. */
@RunWith(RobolectricTestRunner.class)
public class PlanoDefaultTest {

    /** The chapters of the day shown (the last row is the button that opens the reader). */
    private static List<String> day(PlanoDefault plan) {
        List<String> rows = texts(plan.findViewById(R.id.linearLayout1));
        // Drops the final row, so a day with no chapters gives an empty list.
        return rows.subList(0, rows.size() - 1);
    }

    private static CheckBox first(PlanoDefault plan) {
        return (CheckBox) ((LinearLayout) plan.findViewById(R.id.linearLayout1)).getChildAt(0);
    }

    @Test
    public void aPlanLongerThanTheChaptersLeftGivesOneChapterADayAndEveryDayIsReached() throws Exception {
        Intent intent = openFromCatalogue("A Bíblia toda");
        PlanoDefault plan = show(PlanoDefault.class, intent);
        assertEquals("6", text(plan, R.id.duracao));
        assertEquals("1", text(plan, R.id.dia));
        assertEquals("[Gênesis 1]", day(plan).toString());
        first(plan).performClick();
        // One flag per day: ticking day 1 of 6 turns the first of six zeros into 1.
        assertEquals("1;0;0;0;0;0", options().getString("i_plano_r_sel", ""));

        List<String> days = new ArrayList<>();
        // Six advances from day 1 show days 2 to 6 and then Gênesis 1 again, so moving past the
        // last day wraps to the first; going back from there shows day 6.
        for (int i = 0; i < 6; i++) {
            shadowOf(plan).clickMenuItem(R.id.plano_avancar);
            days.addAll(day(plan));
        }
        assertEquals("[Gênesis 2, Salmos 23, Malaquias 4, Mateus 1, João 3, Gênesis 1]", days.toString());
        shadowOf(plan).clickMenuItem(R.id.plano_voltar);
        assertEquals("[João 3]", day(plan).toString());

        // Opened again, the plan keeps its days and ticks.
        plan = show(PlanoDefault.class, intent);
        assertEquals("6", text(plan, R.id.duracao));
        assertTrue(first(plan).isChecked());
    }

    @Test
    public void startingFromAChosenChapterAndReadingTheDayInTheBible() throws Exception {
        PlanoDefault plan = show(PlanoDefault.class, openFromCatalogue("A Bíblia toda"));
        ((Spinner) plan.findViewById(R.id.spinner_cap)).setSelection(1);
        ((Spinner) plan.findViewById(R.id.spinner3)).setSelection(11);
        settle();
        plan.findViewById(R.id.plano_botao).performClick();
        assertEquals("01O", options().getString("plano_livro", ""));
        assertEquals(2, options().getInt("plano_cap", 0));
        assertEquals(1, options().getInt("plano_month", 0));
        assertEquals("5", text(plan, R.id.duracao));
        assertEquals("[Gênesis 2]", day(plan).toString());

        started(Object.class);
        LinearLayout list = plan.findViewById(R.id.linearLayout1);
        // The last row stores book 01O, chapter 2 and verse 1 as the reading position, then opens
        // the reader.
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals(2, options().getInt("cap", 0));
        assertEquals(1, options().getInt("ver", 0));
        assertEquals("01O", options().getString("livro", ""));
        assertNotNull("the reader opens", started(YourAppMainActivityDrawer.class));
    }
}
