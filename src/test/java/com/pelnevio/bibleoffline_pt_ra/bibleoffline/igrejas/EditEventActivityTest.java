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
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationFix;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.android.services.MyUploadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.model.Place;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditEventActivityTest.GeocoderAnswer.class)
public class EditEventActivityTest {

    /** The geocoding service's answer for any address (none when null). */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        static Address answer;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            return answer == null ? Collections.<Address>emptyList() : Collections.singletonList(answer);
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
    static void pickDate(Activity screen, int row, int year, int month, int day, int hour, int minute) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(year, month, day);
        dialog.findViewById(R.id.okButton).performClick();
        TimePicker time = dialog.findViewById(R.id.timePicker1);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.findViewById(R.id.okButton).performClick();
        assertFalse(dialog.isShowing());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void signedInUserSavesAWeeklyEventWithItsPhotoAndFindsItInTheHub() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationFix.setForTest(MainIgrejasActivityTest.SE_LAT, MainIgrejasActivityTest.SE_LNG);
        FirebaseUser user = FirebaseAuth.signInLocally("Ana", "ana@example.com");
        GeocoderAnswer.answer = new Address(Locale.getDefault());
        GeocoderAnswer.answer.setLatitude(-23.5570);
        GeocoderAnswer.answer.setLongitude(-46.6400);

        MainIgrejasActivity hub = MainIgrejasActivityTest.openHubFromInbox();
        hub.findViewById(R.id.igrejas_fab_evento).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), next.getComponent().getClassName());
        EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class, next).setup().get();

        type(edit, R.id.nome, "Culto de oração");
        type(edit, R.id.desc, "Oração e louvor");
        type(edit, R.id.igreja, "Igreja da Praça da Sé");
        type(edit, R.id.local, "Praça da Sé, São Paulo");
        ((Spinner) edit.findViewById(R.id.spinnerFrequency)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        pickDate(edit, R.id.dateIntent, 2030, Calendar.MARCH, 4, 19, 30);
        pickDate(edit, R.id.dateIntent2, 2030, Calendar.MARCH, 4, 21, 0);

        // The photo comes from the picker, then goes up through MyUploadService.
        File photo = new File(app.getCacheDir(), "culto.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.imagemIntent).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        edit.findViewById(R.id.salvarButton).performClick();
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(MyUploadService.class.getName(), upload.getComponent().getClassName());
        assertNull(read("eventos/" + edit.eventKey).getValue());
        Robolectric.buildService(MyUploadService.class, upload).create().startCommand(0, 1);
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);

        String key = edit.eventKey;
        Place saved = read("eventos/" + key).getValue(Place.class);
        assertEquals("Culto de oração", saved.nome);
        assertEquals("Igreja da Praça da Sé", saved.place_name);
        assertEquals(user.getUid(), saved.uid);
        assertEquals(Integer.valueOf(1), saved.freq);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(saved.dataini);
        assertEquals(19, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(4, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(90, Math.round((saved.datafim - saved.dataini) / 60000.0));
        File stored = new File(app.getFilesDir(), "firebase-storage/eventos/" + key);
        assertEquals(photo.length(), stored.length());
        assertEquals(Uri.fromFile(stored).toString(), saved.url_image);
        assertEquals(Boolean.TRUE, read("users/" + user.getUid() + "/eventos/" + key).getValue());
        assertEquals(-23.5570, ((Number) read("eventos/geofire/" + key + "/l/0").getValue()).doubleValue(), 1e-9);

        // After saving, the hub lists the event near the fix; its card opens the event.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainIgrejasActivity.class.getName(), back.getComponent().getClassName());
        MainIgrejasActivity hub2 = Robolectric.buildActivity(MainIgrejasActivity.class, back).setup().get();
        TabLayout tabs = hub2.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        RecyclerView events = hub2.findViewById(R.id.igrejas_eventos_list);
        settle(() -> events.getChildCount() == 1);
        assertEquals(Collections.singletonList("Culto de oração"), MainIgrejasActivityTest.titles(events));
        events.getChildAt(0).performClick();
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowEventActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(key, show.getStringExtra("key"));
        assertEquals(-23.5570, show.getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void missingFieldsOrNoSignInSaveNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signed out, the hub's button asks for a sign-in first.
        MainIgrejasActivity hub = MainIgrejasActivityTest.openHubFromInbox();
        hub.findViewById(R.id.igrejas_fab_evento).performClick();
        assertEquals("com.firebase.ui.auth.KickoffActivity",
                shadowOf(hub).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(app).clearNextStartedActivities();

        FirebaseAuth.signInLocally("Ana", "ana@example.com");
        EditEventActivity edit = Robolectric.buildActivity(EditEventActivity.class,
                new Intent(app, EditEventActivity.class)).setup().get();
        type(edit, R.id.nome, "Culto");
        type(edit, R.id.desc, "Louvor");
        type(edit, R.id.local, "Praça da Sé");
        pickDate(edit, R.id.dateIntent, 2030, Calendar.MARCH, 4, 19, 30);
        pickDate(edit, R.id.dateIntent2, 2030, Calendar.MARCH, 4, 21, 0);
        // no church name
        edit.findViewById(R.id.salvarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(read("eventos/" + edit.eventKey).getValue());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(edit.eventKey);
        assertTrue(edit.startLabel.getText().length() > 0);
    }
}
