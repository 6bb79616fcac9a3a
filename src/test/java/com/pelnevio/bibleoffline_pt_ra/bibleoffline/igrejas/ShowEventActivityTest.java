package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.read;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.location.LocationFix;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.model.Place;

@RunWith(RobolectricTestRunner.class)
public class ShowEventActivityTest {

    @After
    public void tearDown() {
        LocationFix.setForTest(null, null);
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    /** A weekly event on Monday 4 March 2024, 19:30 to 21:00. */
    static Place mondayEvent(String uid, String image) {
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.MARCH, 4, 19, 30, 0);
        return new Place("Culto de oração", "Oração e louvor", uid, "Praça da Sé, São Paulo",
                start.getTimeInMillis(), start.getTimeInMillis() + 90 * 60000, "Igreja da Praça da Sé", image, null, 1);
    }

    @Test
    public void shareLinkOpensTheEventAtItsNextWeeklyDate() throws Exception {
        FirebaseDatabase.getInstance().getReference("eventos/ev1").setValue(mondayEvent("someone-else", null));
        Intent opened = GeoSteps.routeFromStart(Uri.parse("https://events.example/app/eventos.php?versao=acf"
                + "&nome=Culto&endereco=Pra%C3%A7a&data=x&place=Igreja&id=ev1&url=null"), null, ShowEventActivity.class);
        assertNotNull("the link opens the event", opened);
        assertEquals("ev1", opened.getStringExtra("id"));
        ShowEventActivity show = Robolectric.buildActivity(ShowEventActivity.class, opened).setup().get();
        CollapsingToolbarLayout bar = show.findViewById(R.id.toolbar_layout);
        settle(() -> "Culto de oração".contentEquals(String.valueOf(bar.getTitle())));

        assertEquals("Oração e louvor", ((TextView) show.findViewById(R.id.desc)).getText().toString());
        assertEquals("Igreja da Praça da Sé", ((TextView) show.findViewById(R.id.igreja)).getText().toString());
        Calendar next = Calendar.getInstance();
        while (next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) next.add(Calendar.DATE, 1);
        next.set(Calendar.HOUR_OF_DAY, 19);
        next.set(Calendar.MINUTE, 30);
        String when = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault()).format(next.getTime());
        assertEquals(when, ((TextView) show.findViewById(R.id.dataLabel)).getText().toString());
        assertEquals("Mon, 19h30 - 21h00", ((TextView) show.findViewById(R.id.dataLabel2)).getText().toString());
        assertEquals(show.getString(R.string.event_weekly), ((TextView) show.findViewById(R.id.datafTextView)).getText().toString());
        // not the owner: no edit or delete
        assertEquals(View.GONE, show.findViewById(R.id.editButton).getVisibility());

        // The share link carries the key back to this screen.
        show.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(show).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("https://events.example/app/eventos.php?versao=")
                && link.contains("&nome=Culto%20de%20oração&") && link.endsWith("&id=ev1&url=null"));
        assertEquals("ev1", GeoSteps.routeFromStart(Uri.parse(link), null, ShowEventActivity.class).getStringExtra("id"));
    }

    @Test
    public void ownerEditsThenDeletesTheEventFromTheHub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationFix.setForTest(MainIgrejasActivityTest.SE_LAT, MainIgrejasActivityTest.SE_LNG);
        FirebaseUser owner = FirebaseAuth.signInLocally("Ana", "ana@example.com");
        FirebaseStorage.getInstance().getReference().child("eventos/ev2").putBytes(new byte[] {1, 2, 3});
        File image = new File(app.getFilesDir(), "firebase-storage/eventos/ev2");
        FirebaseDatabase.getInstance().getReference("eventos/ev2").setValue(mondayEvent(owner.getUid(), Uri.fromFile(image).toString()));
        FirebaseDatabase.getInstance().getReference("users/" + owner.getUid() + "/eventos/ev2").setValue(true);
        new GeoFire(FirebaseDatabase.getInstance().getReference("eventos/geofire")).setLocation("ev2", new GeoLocation(-23.552, -46.634));

        MainIgrejasActivity hub = MainIgrejasActivityTest.openHubFromInbox();
        ((TabLayout) hub.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView events = hub.findViewById(R.id.igrejas_eventos_list);
        settle(() -> events.getChildCount() == 1);
        events.getChildAt(0).performClick();
        ShowEventActivity show = Robolectric.buildActivity(ShowEventActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        show.findViewById(R.id.editButton).performClick();
        Intent editIntent = shadowOf(app).getNextStartedActivity();
        assertEquals("ev2", editIntent.getStringExtra("key"));
        EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class, editIntent).setup().get();
        EditText title = edit.findViewById(R.id.nome);
        settle(() -> title.getText().length() > 0);
        title.setText("Culto de domingo");
        edit.findViewById(R.id.salvarButton).performClick();
        Place edited = read("eventos/ev2").getValue(Place.class);
        assertEquals("Culto de domingo", edited.nome);
        assertEquals(mondayEvent(null, null).dataini / 1000, edited.dataini / 1000);
        assertEquals(Uri.fromFile(image).toString(), edited.url_image);
        shadowOf(app).clearNextStartedActivities();

        show.findViewById(R.id.deleButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GeoSteps.idle(5);
        assertNull(read("eventos/ev2").getValue());
        assertNull(read("users/" + owner.getUid() + "/eventos/ev2").getValue());
        assertNull(read("eventos/geofire/ev2").getValue());
        assertFalse(image.exists());
        assertEquals(MainIgrejasActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
