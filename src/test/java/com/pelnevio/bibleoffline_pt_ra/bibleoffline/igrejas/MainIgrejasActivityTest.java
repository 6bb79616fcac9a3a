/*
 * Checks the church map in the hub: with location permission and a fixed position, the fragment
 * lists churches from the seeded database near that point as cards and centres its map there. A
 * card tap moves the camera, and panning reloads the list around the new centre. The helpers here,
 * openHubFromInbox, titles and the coordinates, are also used by the event tests in this package.
 * tearDown returns location, sign-in and database to their defaults.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.view.*;

import androidx.recyclerview.widget.*;

import com.google.android.gms.location.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import com.google.firebase.auth.*;
import com.google.firebase.database.*;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import java.util.*;

import app.map.*;
import geo.*;

@RunWith(RobolectricTestRunner.class)
public class MainIgrejasActivityTest {

    /** Praça da Sé in the seed; the Paulista church is 2.5 km away, the Rio one 360 km. */
    static final double SE_LAT = -23.5503, SE_LNG = -46.6342;

    @After
    public void tearDown() {
        LocationFix.setForTest(null, null);
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads attached child views only, so it sees the cards laid out on screen, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.card_igreja_title));
        return titles;
    }

    /** The inbox's "geochurch" message opens the hub. */
    static MainIgrejasActivity openHubFromInbox() {
        Intent message = new Intent(app(), InboxDetailActivity.class).putExtra("titulo", "Igrejas").putExtra("tipo", "geochurch");
        // Taps the message's button, checks the started intent targets the hub, then builds the
        // hub from it.
        start(InboxDetailActivity.class, message).findViewById(R.id.buttonClick).performClick();
        Intent hub = next();
        assertEquals(MainIgrejasActivity.class.getName(), screenOf(hub));
        return start(MainIgrejasActivity.class, hub);
    }

    static ChurchMapFragment churches(MainIgrejasActivity hub) {
        return (ChurchMapFragment) hub.getSupportFragmentManager().findFragmentById(R.id.igrejas_map_container);
    }

    @Test
    public void churchesNearTheFixShowAsCardsAndMarkers() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationFix.setForTest(SE_LAT, SE_LNG);
        ChurchMapFragment churches = churches(openHubFromInbox());
        RecyclerView list = churches.getView().findViewById(R.id.rv);
        // The card order is not fixed, so only membership is checked.
        settle(() -> list.getChildCount() == 2);
        List<String> near = titles(list);
        assertTrue(near.toString(), near.containsAll(Arrays.asList("Igreja da Praça da Sé", "Igreja da Avenida Paulista")));
        // When results exist, the empty-state view is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, churches.getView().findViewById(R.id.nodata).getVisibility());

        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) churches.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        settle(() -> map[0] != null);
        assertEquals(SE_LAT, map[0].getCameraPosition().target.latitude, 1e-9);
        // The camera opens on the fixed position at zoom 12.
        assertEquals(12f, map[0].getCameraPosition().zoom, 0f);

        // A tap on the Paulista card moves the camera to that church's marker.
        list.getChildAt(near.indexOf("Igreja da Avenida Paulista")).performClick();
        // Exact LatLng equality: the camera target is the church's stored coordinates, not
        // rounded.
        assertEquals(new LatLng(-23.5614, -46.6559), map[0].getCameraPosition().target);

        // Panning to Rio reloads the churches around the new centre.
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-22.9035, -43.178)));
        // The camera move alone triggers the reload; only the Rio church is left.
        settle(() -> titles(list).equals(Collections.singletonList("Igreja do Centro")));
        // Distances are in metres: one degree of latitude is about 111 km.
        assertEquals(111195, GeoUtils.distance(new LatLng(0, 0), new LatLng(1, 0)), 1);
    }
}
