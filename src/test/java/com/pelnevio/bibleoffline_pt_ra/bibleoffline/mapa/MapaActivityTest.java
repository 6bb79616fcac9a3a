/*
 * Opens the journey map from a shared link or from a plain intent, then checks its markers,
 * camera, stop dialog and the arrows that move between journeys. open waits until the activity
 * reports at least one loaded trip, so markers and counts exist before any assertion. stop reads
 * one ';'-separated field of one entry in a journey's string array, so expected titles come from
 * the same resources the screen uses. For example, stop(R.array.Paulo4, 0, 5) is the sixth field
 * of the first Paulo4 entry.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.*;
import static org.junit.Assert.*;

import android.content.*;
import android.net.*;

import androidx.appcompat.app.*;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MapaActivityTest {

    static MapaActivity open(Intent intent) throws InterruptedException {
        MapaActivity mapa = start(MapaActivity.class, intent);
        settle(() -> mapa.getTripCount() > 0);
        return mapa;
    }

    static String stop(int journey, int stop, int field) {
        return app().getResources().getStringArray(journey)[stop].split(";")[field];
    }

    @Test
    public void linkOpensTheFirstJourneyAndItsStopLeadsToTheVerse() throws Exception {
        // The link wraps a mapa URL, which must open the first of the four journeys, with one
        // marker per Paulo1 array entry.
        MapaActivity mapa = open(routeFromStart(Uri.parse("https://jfa.page.link/?link=https://bible.example/mapa/"), null, MapaActivity.class));
        assertEquals(4, mapa.getTripCount());
        assertEquals(app().getResources().getStringArray(R.array.Paulo1).length, mapa.getMarkers().length);
        Marker salamina = mapa.getMarkers()[1];
        assertEquals("Salamina", salamina.getTitle());
        assertEquals(35.18, salamina.getPosition().latitude, 1e-6);
        // A one-element array lets the async callback hand back the map, since the lambda cannot
        // assign a local; settle then waits until it is set.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        settle(() -> map[0] != null);
        assertEquals(36.8, map[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(6f, map[0].getCameraPosition().zoom, 0f);

        // A tap on a stop shows its text; "go to verse" opens the reader there.
        mapa.onMarkerClick(salamina);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pregam nas sinagogas de Chipre", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(2);
        SharedPreferences prefs = app().getSharedPreferences("Options", 0);
        // The stored reader position is joined into one string: book "44N", chapter 13 and verse 5
        // give "44N 13:5".
        assertEquals("44N 13:5", prefs.getString("livro", null) + " " + prefs.getInt("cap", 0) + ":" + prefs.getInt("ver", 0));
        assertEquals(YourAppMainActivityDrawer.class.getName(), screenOf(next()));
    }

    @Test
    public void arrowsStepThroughTheJourneysAndWrapAround() throws Exception {
        SharedPreferences prefs = app().getSharedPreferences("Options", 0);
        MapaActivity first = open(new Intent(app(), MapaActivity.class));
        // From journey 0 the back arrow wraps to the last index, 3, saves it under "mapa" and
        // finishes; the intent it starts reopens the map on that journey.
        first.onOptionsItemSelected(new RoboMenuItem(R.id.mapa_voltar));
        assertTrue(first.isFinishing());
        assertEquals(3, prefs.getInt("mapa", -1));
        MapaActivity last = open(next());
        assertEquals(stop(R.array.Paulo4, 0, 5), last.getMarkers()[0].getTitle());

        // Forward from index 3 wraps to 0, and forward again from 0 moves to 1, whose first stop
        // comes from Paulo2.
        last.onOptionsItemSelected(new RoboMenuItem(R.id.mapa_avancar));
        assertEquals(0, prefs.getInt("mapa", -1));
        open(next()).onOptionsItemSelected(new RoboMenuItem(R.id.mapa_avancar));
        assertEquals(1, prefs.getInt("mapa", -1));
        assertEquals(stop(R.array.Paulo2, 0, 5), open(next()).getMarkers()[0].getTitle());
    }
}
