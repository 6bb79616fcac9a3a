/*
 * Checks the event detail screen against events written straight into the database by mondayEvent.
 * The first test opens an event from a share link routed through the app's start. It checks the
 * texts, the next weekly date and time labels and that a non-owner sees no edit button, then
 * shares and routes the new link back to the same key. The second signs in as the owner and seeds
 * a storage file, user index and geofire entry. It edits the title through the editor, deletes the
 * event and checks that every record and the file are gone and that the hub opens.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.*;

import com.firebase.geofire.*;
import com.google.android.material.appbar.*;
import com.google.firebase.auth.*;
import com.google.firebase.database.*;
import com.google.firebase.storage.*;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.text.*;
import java.util.*;

import app.model.*;

@RunWith(RobolectricTestRunner.class)
public class ShowEventActivityTest {

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    /** A weekly event on Monday 4 March 2024, 19:30 to 21:00, saved under eventos/key. */
    static Place mondayEvent(String key, String uid, String image) {
        // The time is set in the default time zone, the same one used below to build the expected
        // labels.
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.MARCH, 4, 19, 30, 0);
        // The end is 90 * 60000 ms after the start, and the final 1 is the frequency the screen
        // shows as weekly.
        Place event = new Place("Culto de oração", "Oração e louvor", uid, "Praça da Sé, São Paulo",
                start.getTimeInMillis(), start.getTimeInMillis() + 90 * 60000, "Igreja da Praça da Sé", image, null, 1);
        // Only the event record is written; the owner test adds the user index and geofire entry
        // itself.
        FirebaseDatabase.getInstance().getReference("eventos/" + key).setValue(event);
        return event;
    }

    @Test
    public void shareLinkOpensTheEventAtItsNextWeeklyDate() throws Exception {
        mondayEvent("ev1", "someone-else", null);
        // Only the id parameter links the URL to the record: nome carries another title, yet the
        // screen shows the stored one.
        ShowEventActivity show = start(ShowEventActivity.class, routeFromStart(Uri.parse(
                "https://events.example/app/eventos.php?versao=acf&nome=Culto&data=x&id=ev1&url=null"), null, ShowEventActivity.class));
        CollapsingToolbarLayout bar = show.findViewById(R.id.toolbar_layout);
        settle(() -> "Culto de oração".contentEquals(String.valueOf(bar.getTitle())));

        assertEquals("Oração e louvor Igreja da Praça da Sé", text(show, R.id.desc) + " " + text(show, R.id.igreja));
        // Expected date: step a day at a time from today until Monday, which is today itself on a
        // Monday, then set 19:30.
        Calendar next = Calendar.getInstance();
        while (next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) next.add(Calendar.DATE, 1);
        next.set(Calendar.HOUR_OF_DAY, 19);
        next.set(Calendar.MINUTE, 30);
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(next.getTime()), text(show, R.id.dataLabel));
        // Weekday and the start and end hours, 19:30 plus the 90-minute span giving 21:00.
        assertEquals("Mon, 19h30 - 21h00", text(show, R.id.dataLabel2));
        assertEquals(show.getString(R.string.event_weekly), text(show, R.id.datafTextView));
        assertEquals(View.GONE, show.findViewById(R.id.editButton).getVisibility()); // not the owner

        // The share link carries the key back to this screen.
        show.findViewById(R.id.fab).performClick();
        // Share goes through a chooser; the link is the text extra of the wrapped intent.
        String link = ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The title is percent-encoded, with spaces as %20 and accented letters left as typed.
        assertTrue(link, link.startsWith("https://events.example/app/eventos.php?versao=")
                && link.contains("&nome=Culto%20de%20oração&") && link.endsWith("&id=ev1&url=null"));
        assertEquals("ev1", routeFromStart(Uri.parse(link), null, ShowEventActivity.class).getStringExtra("id"));
    }

    @Test
    public void ownerEditsThenDeletesTheEvent() throws Exception {
        FirebaseUser owner = FirebaseAuth.signInLocally("Ana", "ana@example.com");
        // The test expects this upload to land at the file built next, whose removal is checked
        // after the delete.
        FirebaseStorage.getInstance().getReference().child("eventos/ev2").putBytes(new byte[] {1, 2, 3});
        File image = new File(app().getFilesDir(), "firebase-storage/eventos/ev2");
        Place event = mondayEvent("ev2", owner.getUid(), Uri.fromFile(image).toString());
        FirebaseDatabase.getInstance().getReference("users/" + owner.getUid() + "/eventos/ev2").setValue(true);
        new GeoFire(FirebaseDatabase.getInstance().getReference("eventos/geofire")).setLocation("ev2", new GeoLocation(-23.552, -46.634));

        ShowEventActivity show = start(ShowEventActivity.class, new Intent(app(), ShowEventActivity.class).putExtra("id", "ev2"));
        // The edit button shows only once the loaded event's uid matches the signed-in user, so
        // the test waits for it.
        settle(() -> show.findViewById(R.id.editButton).getVisibility() == View.VISIBLE); // the owner's

        show.findViewById(R.id.editButton).performClick();
        EditEventActivity edit = start(EditEventActivity.class, next());
        EditText title = edit.findViewById(R.id.nome);
        // Waits for the editor to load the stored title before replacing it.
        settle(() -> title.getText().length() > 0);
        title.setText("Culto de domingo");
        edit.findViewById(R.id.salvarButton).performClick();
        Place edited = read("eventos/ev2").getValue(Place.class);
        // The start time is compared in whole seconds, and the image URL must come through the
        // edit unchanged.
        assertEquals("Culto de domingo " + event.dataini / 1000 + event.url_image, edited.nome + " " + edited.dataini / 1000 + edited.url_image);
        shadowOf(app()).clearNextStartedActivities();

        show.findViewById(R.id.deleButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5);
        // The delete removes the record, the user's index entry, the geofire entry and the stored
        // photo, then opens the hub.
        assertNull(read("eventos/ev2").getValue());
        assertNull(read("users/" + owner.getUid() + "/eventos/ev2").getValue());
        assertNull(read("eventos/geofire/ev2").getValue());
        assertFalse(image.exists());
        assertEquals(MainIgrejasActivity.class.getName(), screenOf(next()));
    }
}
