package com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The sample Bible holds six chapters: Genesis 1-2, Psalm 23, Malachi 4, Matthew 1 and John 3. */
@RunWith(RobolectricTestRunner.class)
public class PlanoDefaultTest {

    private static List<String> day(PlanoDefault plan) {
        LinearLayout list = plan.findViewById(R.id.linearLayout1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount() - 1; i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }

    private static String text(PlanoDefault plan, int id) {
        return ((TextView) plan.findViewById(id)).getText().toString();
    }

    @Test
    public void aPlanLongerThanTheChaptersLeftGivesOneChapterADayAndEveryDayIsReached() throws Exception {
        Intent intent = openFromCatalogue("A Bíblia toda");
        PlanoDefault plan = Robolectric.buildActivity(PlanoDefault.class, intent).setup().get();
        settle();
        assertEquals("6", text(plan, R.id.duracao));
        assertEquals("1", text(plan, R.id.dia));
        assertEquals("[Gênesis 1]", day(plan).toString());

        ((CheckBox) ((LinearLayout) plan.findViewById(R.id.linearLayout1)).getChildAt(0)).performClick();
        assertEquals("1;0;0;0;0;0", options().getString("i_plano_r_sel", ""));

        List<String> days = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            shadowOf(plan).clickMenuItem(R.id.plano_avancar);
            days.add(day(plan).toString());
        }
        assertEquals("[[Gênesis 2], [Salmos 23], [Malaquias 4], [Mateus 1], [João 3], [Gênesis 1]]", days.toString());
        shadowOf(plan).clickMenuItem(R.id.plano_voltar);
        assertEquals("[João 3]", day(plan).toString());

        // Opened again, the plan keeps its days and ticks.
        plan = Robolectric.buildActivity(PlanoDefault.class, intent).setup().get();
        settle();
        assertEquals("6", text(plan, R.id.duracao));
        assertTrue(((CheckBox) ((LinearLayout) plan.findViewById(R.id.linearLayout1)).getChildAt(0)).isChecked());
    }

    @Test
    public void startingFromAChosenChapterAndReadingTheDayInTheBible() throws Exception {
        PlanoDefault plan = Robolectric.buildActivity(PlanoDefault.class, openFromCatalogue("A Bíblia toda")).setup().get();
        settle();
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
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals("01O", options().getString("livro", ""));
        assertEquals(2, options().getInt("cap", 0));
        assertEquals(1, options().getInt("ver", 0));
        assertNotNull("the reader opens", started(YourAppMainActivityDrawer.class));
    }
}
