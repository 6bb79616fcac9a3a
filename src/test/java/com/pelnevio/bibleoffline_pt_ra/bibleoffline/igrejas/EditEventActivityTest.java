/*
 * Runs the event editor end to end with the GeoSteps helpers, a Geocoder shadow that supplies the
 * address coordinates, LocationFix pinning the device position, and local FirebaseAuth and
 * FirebaseDatabase instances. tearDown resets all four, so each test starts from the seeded data.
 * The first test fills the form, picks a photo and saves. It then checks the record appears only
 * after the upload service runs, along with the photo copy, the user's index entry and the geofire
 * position, and finally finds the event in the hub and opens it. The second checks that a
 * signed-out tap leads to sign-in and that a form with an empty church field saves nothing.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.location.*;
import android.net.*;
import android.widget.*;

import androidx.recyclerview.widget.*;

import com.google.android.gms.location.*;
import com.google.android.material.appbar.*;
import com.google.android.material.tabs.*;
import com.google.firebase.auth.*;
import com.google.firebase.database.*;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.android.services.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

import app.model.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditEventActivityTest.GeocoderAnswer.class)
public class EditEventActivityTest {

    /** The geocoding service's answer for any address (none when null). */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        /**
         * Static so a test can set it before the editor geocodes; tearDown puts it back to null.
         */
        static Address answer;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // maxResults is ignored: the result is either empty or the single set address.
            return answer == null ? Collections.emptyList() : Collections.singletonList(answer);
        }
    }

    @After
    public void tearDown() {
        GeocoderAnswer.answer = null;
        LocationFix.setForTest(null, null);
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    /** The date dialog: a date, OK, then a time, OK. */
    static void pickDate(Activity screen, int row, int day, int hour, int minute) {
        // One dialog serves both steps: the first OK accepts the date and moves on to the time
        // picker, the second OK closes it, as the final check confirms.
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(2030, Calendar.MARCH, day);
        dialog.findViewById(R.id.okButton).performClick();
        TimePicker time = dialog.findViewById(R.id.timePicker1);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
    }

    static void fill(Activity screen, String title, String church) {
        ((EditText) screen.findViewById(R.id.nome)).setText(title);
        ((EditText) screen.findViewById(R.id.desc)).setText("Oração e louvor");
        ((EditText) screen.findViewById(R.id.igreja)).setText(church);
        ((EditText) screen.findViewById(R.id.local)).setText("Praça da Sé, São Paulo");
        // The start is 19:30 and the end 21:00 on the same day, which gives the 90-minute span
        // asserted in the first test.
        pickDate(screen, R.id.dateIntent, 4, 19, 30);
        pickDate(screen, R.id.dateIntent2, 4, 21, 0);
    }

    @Test
    public void signedInUserSavesAWeeklyEventWithItsPhotoAndFindsItInTheHub() throws Exception {
        // Permission and a fixed position are in place before the hub opens, so the hub can look
        // for nearby events.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationFix.setForTest(MainIgrejasActivityTest.SE_LAT, MainIgrejasActivityTest.SE_LNG);
        FirebaseUser user = FirebaseAuth.signInLocally("Ana", "ana@example.com");
        // A point near the fixed position; its latitude, not the device's, is what the geofire
        // entry must hold.
        GeocoderAnswer.answer = new Address(Locale.getDefault());
        GeocoderAnswer.answer.setLatitude(-23.5570);
        GeocoderAnswer.answer.setLongitude(-46.6400);

        MainIgrejasActivityTest.openHubFromInbox().findViewById(R.id.igrejas_fab_evento).performClick();
        // next returns the intent the fab started, and start builds the editor from it.
        EditEventActivity edit = start(EditEventActivity.class, next());
        fill(edit, "Culto de oração", "Igreja da Praça da Sé");
        ((Spinner) edit.findViewById(R.id.spinnerFrequency)).setSelection(1); // weekly
        idle(1);

        // The photo comes from the picker, then goes up through MyUploadService.
        File photo = new File(app().getCacheDir(), "culto.png");
        // A real 8x6 PNG file, so the stored copy's length can be compared with it.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.imagemIntent).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds the picker result back as if the user had chosen this file.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        edit.findViewById(R.id.salvarButton).performClick();
        String key = edit.eventKey;
        // A null here shows the record is not written when Salvar is pressed.
        assertNull(read("eventos/" + key).getValue()); // waits for the upload
        // Robolectric only records the service start, so the test builds the service from the
        // queued intent, sends one start command, then settles until another screen is started.
        Robolectric.buildService(MyUploadService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        settle(() -> shadowOf(app()).peekNextStartedActivity() != null);

        Place saved = read("eventos/" + key).getValue(Place.class);
        // Joining the fields into one string lets a single assertion show every mismatch; uid ties
        // the event to the signed-in user.
        assertEquals("Culto de oração Igreja da Praça da Sé 1 " + user.getUid(), saved.nome + " " + saved.place_name + " " + saved.freq + " " + saved.uid);
        // Prints the day of month, the start time and the length in minutes: 21:00 minus 19:30 is
        // 5,400,000 ms, and divided by 60000 that is 90.
        assertEquals("4 19:30 90", String.format("%te %<tR %d", saved.dataini, Math.round((saved.datafim - saved.dataini) / 60000.0)));
        // The photo is stored under the app's files directory at eventos/key, and url_image holds
        // that file's URI.
        File stored = new File(app().getFilesDir(), "firebase-storage/eventos/" + key);
        assertEquals(photo.length(), stored.length());
        assertEquals(Uri.fromFile(stored).toString(), saved.url_image);
        assertEquals(Boolean.TRUE, read("users/" + user.getUid() + "/eventos/" + key).getValue());
        // The geofire entry keeps the latitude at l/0, taken from the geocoded address.
        assertEquals(-23.5570, read("eventos/geofire/" + key + "/l/0").getValue(Double.class), 1e-9);

        // After saving, the hub lists the event near the fix; its card opens the event.
        MainIgrejasActivity hub = start(MainIgrejasActivity.class, next());
        ((TabLayout) hub.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView events = hub.findViewById(R.id.igrejas_eventos_list);
        settle(() -> events.getChildCount() == 1);
        assertEquals("[Culto de oração]", MainIgrejasActivityTest.titles(events).toString());
        events.getChildAt(0).performClick();
        ShowEventActivity show = start(ShowEventActivity.class, next());
        assertEquals("Culto de oração", ((CollapsingToolbarLayout) show.findViewById(R.id.toolbar_layout)).getTitle().toString());
        // The card passes the event key on to the detail screen.
        assertEquals(key, show.key);
    }

    @Test
    public void signedOutOrWithAFieldMissingNothingIsSaved() throws Exception {
        MainIgrejasActivity hub = MainIgrejasActivityTest.openHubFromInbox();
        hub.findViewById(R.id.igrejas_fab_evento).performClick();
        // Signed out, the fab starts sign-in instead of the editor.
        assertEquals("com.firebase.ui.auth.KickoffActivity", screenOf(shadowOf(hub).getNextStartedActivityForResult().intent));
        shadowOf(app()).clearNextStartedActivities();

        FirebaseAuth.signInLocally("Ana", "ana@example.com");
        EditEventActivity edit = start(EditEventActivity.class);
        // The empty church name is the missing field: no record appears under the editor's key and
        // no screen is started.
        fill(edit, "Culto", "");
        edit.findViewById(R.id.salvarButton).performClick();
        assertNull(read("eventos/" + edit.eventKey).getValue());
        assertNull(next());
    }
}
