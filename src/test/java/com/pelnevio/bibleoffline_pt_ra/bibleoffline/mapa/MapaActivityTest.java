package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapaActivityTest {

    static MapaActivity open(Intent intent) throws InterruptedException {
        MapaActivity mapa = Robolectric.buildActivity(MapaActivity.class, intent).setup().get();
        settle(() -> mapa.getTripCount() > 0);
        return mapa;
    }

    @Test
    public void linkOpensTheFirstJourneyAndItsStopLeadsToTheVerse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent opened = GeoSteps.routeFromStart(Uri.parse("https://jfa.page.link/?link=https://bible.example/mapa/"),
                null, MapaActivity.class);
        assertNotNull("the link opens the maps", opened);
        MapaActivity mapa = open(opened);

        String[] stops = app.getResources().getStringArray(R.array.Paulo1);
        assertEquals(4, mapa.getTripCount());
        assertEquals(stops.length, mapa.getMarkers().length);
        Marker salamina = mapa.getMarkers()[1];
        assertEquals("Salamina", salamina.getTitle());
        assertEquals(35.18, salamina.getPosition().latitude, 1e-6);
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        settle(() -> map[0] != null);
        assertEquals(36.8, map[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(6f, map[0].getCameraPosition().zoom, 0f);

        // A tap on a stop shows its text; "go to verse" opens the reader there.
        mapa.onMarkerClick(salamina);
        AlertDialog stop = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pregam nas sinagogas de Chipre", ((android.widget.TextView) stop.findViewById(android.R.id.message)).getText().toString());
        stop.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GeoSteps.idle(2);
        SharedPreferences prefs = app.getSharedPreferences("Options", 0);
        assertEquals("44N", prefs.getString("livro", null));
        assertEquals(13, prefs.getInt("cap", 0));
        assertEquals(5, prefs.getInt("ver", 0));
        assertEquals(YourAppMainActivityDrawer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void arrowsStepThroughTheJourneysAndWrapAround() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("Options", 0);
        MapaActivity first = open(new Intent(app, MapaActivity.class));

        first.onOptionsItemSelected(new RoboMenuItem(R.id.mapa_voltar));
        assertTrue(first.isFinishing());
        assertEquals(3, prefs.getInt("mapa", -1));
        MapaActivity last = open(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getResources().getStringArray(R.array.Paulo4).length, last.getMarkers().length);

        last.onOptionsItemSelected(new RoboMenuItem(R.id.mapa_avancar));
        assertEquals(0, prefs.getInt("mapa", -1));
        MapaActivity again = open(shadowOf(app).getNextStartedActivity());
        again.onOptionsItemSelected(new RoboMenuItem(R.id.mapa_avancar));
        assertEquals(1, prefs.getInt("mapa", -1));
        MapaActivity second = open(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getResources().getStringArray(R.array.Paulo2)[0].split(";")[5], second.getMarkers()[0].getTitle());
    }
}
