/*
 * Tests the apostolica menu. While unpaid, the More tab's row starts ApostolicaMainActivity, which
 * finishes during setup and starts SubApostolicaActivity. Once granted, through grantedInstall
 * restoring a subscription that installs the pack from a local server, each of the ten menu rows
 * opens its own screen. tearDown passes the server to reset, which stops it and clears
 * preferences, purchases, sign-in and leftover started activities.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApostolicaContent.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao.IntroducaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.rpraise.RPraiseMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.MoreMenuFragment;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import views.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ApostolicaMainActivityTest {

    /**
     * Null in the unpaid test; reset accepts null.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        reset(server);
    }

    @Test
    public void theMoreTabRowOpensThePaywallWhileUnpaid() {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its list can be found right away
        // inside the bare host activity.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreMenuFragment()).commitNow();
        RecyclerView rows = home.findViewById(ViewIds.recyclerView);
        // Used only to lay the list out so every holder is bound; the titles are discarded.
        titles(rows);
        // The click goes to menuItemLayout inside row 4, not to the row view.
        rows.findViewHolderForAdapterPosition(4).itemView.findViewById(ViewIds.menuItemLayout).performClick();
        Intent menu = nextStarted();
        assertEquals(ApostolicaMainActivity.class.getName(), menu.getComponent().getClassName());

        Activity closed = Robolectric.buildActivity(ApostolicaMainActivity.class, menu).setup().get();
        // Unpaid, the menu finishes during its own setup.
        assertTrue(closed.isFinishing());
        assertEquals(SubApostolicaActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void eachRowOpensItsScreenWhenGranted() throws Exception {
        server = grantedInstall(Map.of());
        // Rows 0 and 7 both open YourAppMainActivityDrawer and are told apart only by the classw
        // extra.
        Class<?>[] screens = {YourAppMainActivityDrawer.class, IntroducaoAPOActivity.class,
                IntroCapituloAPOMainActivity.class, EstudosMainActivity.class, DicionarioMainActivity.class,
                OfertasMainActivity.class, PersonagensMainActivity.class, YourAppMainActivityDrawer.class,
                OracaoAPOActivity.class, RPraiseMainActivity.class};
        ApostolicaMainActivity menu = Robolectric.buildActivity(ApostolicaMainActivity.class).setup().get();
        RecyclerView rows = menu.findViewById(com.pelnevio.bibleoffline_ko.R.id.apostolicaMenu);
        // The counts must match, so every row is tapped.
        assertEquals(screens.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            // tapRow lays the list out again and consumes the started intent, so each round sees
            // only its own tap.
            Intent opened = tapRow(rows, i);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Row 7 alone carries classw "newplanoapo"; the drawer at row 0 has none.
            assertEquals(i == 7 ? "newplanoapo" : null, opened.getStringExtra("classw"));
        }
    }
}
