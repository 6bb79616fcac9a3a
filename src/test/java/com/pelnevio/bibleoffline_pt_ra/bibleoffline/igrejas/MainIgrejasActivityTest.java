package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationFix;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.map.ChurchMapFragment;
import geo.GeoUtils;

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
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.card_igreja_title)).getText().toString());
        }
        return titles;
    }

    /** The inbox's "geochurch" message opens the hub, started as the app does. */
    static MainIgrejasActivity openHubFromInbox() {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent(app, InboxDetailActivity.class)
                .putExtra("titulo", "Igrejas").putExtra("conteudo", "Perto de você").putExtra("tipo", "geochurch");
        InboxDetailActivity inbox = Robolectric.buildActivity(InboxDetailActivity.class, message).setup().get();
        inbox.findViewById(R.id.buttonClick).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainIgrejasActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainIgrejasActivity.class, next).setup().get();
    }

    @Test
    public void churchesNearTheFixShowAsCardsAndMarkers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationFix.setForTest(SE_LAT, SE_LNG);
        MainIgrejasActivity hub = openHubFromInbox();
        ChurchMapFragment churches = (ChurchMapFragment) hub.getSupportFragmentManager().findFragmentById(R.id.igrejas_map_container);
        RecyclerView list = churches.getView().findViewById(R.id.rv);
        settle(() -> list.getAdapter() != null && list.getChildCount() == 2);

        List<String> near = titles(list);
        assertTrue(near.toString(), near.contains("Igreja da Praça da Sé") && near.contains("Igreja da Avenida Paulista"));
        assertEquals(View.INVISIBLE, churches.getView().findViewById(R.id.nodata).getVisibility());

        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) churches.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        settle(() -> map[0] != null);
        assertEquals(SE_LAT, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(12f, map[0].getCameraPosition().zoom, 0f);

        // A tap on the Paulista card moves the camera to that church's marker.
        int paulista = near.indexOf("Igreja da Avenida Paulista");
        list.getChildAt(paulista).performClick();
        LatLng target = map[0].getCameraPosition().target;
        assertEquals(-23.5614, target.latitude, 1e-9);
        assertEquals(-46.6559, target.longitude, 1e-9);

        // Panning to Rio reloads the churches around the new centre.
        map[0].moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-22.9035, -43.178)));
        settle(() -> titles(list).equals(Collections.singletonList("Igreja do Centro")));

        // Distances are in metres: one degree of latitude is about 111 km.
        assertEquals(111195, GeoUtils.distance(new LatLng(0, 0), new LatLng(1, 0)), 1);
    }

    @Test
    public void withoutAFixOrPermissionNothingIsListed() throws Exception {
        MainIgrejasActivity hub = openHubFromInbox();
        ChurchMapFragment churches = (ChurchMapFragment) hub.getSupportFragmentManager().findFragmentById(R.id.igrejas_map_container);
        assertNotNull(churches);
        GeoSteps.idle(20);
        RecyclerView list = churches.getView().findViewById(R.id.rv);
        assertEquals(0, list.getChildCount());
        // the location permission is asked for
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(hub).getLastRequestedPermission().requestedPermissions[0]);
    }
}
