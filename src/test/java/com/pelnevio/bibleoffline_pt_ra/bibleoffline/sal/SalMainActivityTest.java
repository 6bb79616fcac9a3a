package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SalMainActivityTest {

    private SalMainActivity hub;

    @Before
    public void openHub() {
        FirebaseAuth.signInLocally("Professor Exemplo", "professor@example.com");
        hub = Robolectric.buildActivity(SalMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SalMainActivity.class).putExtra("tipo", "Professor")).setup().get();
    }

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private Intent clickRow(int position) {
        SalTests.clickRow((RecyclerView) hub.findViewById(R.id.menuRecyclerView), position);
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void menuRowsOpenTheHowToPagesLessonsStudentsAndSupport() {
        for (int tipoID = 0; tipoID <= 1; tipoID++) {
            Intent howTo = clickRow(tipoID);
            assertEquals(tipoID, howTo.getIntExtra("tipoID", -1));
            SalUsarctivity page = Robolectric.buildActivity(SalUsarctivity.class, howTo).setup().get();
            assertEquals(hub.getResources().getStringArray(R.array.sal_menu_titulos)[tipoID], page.getTitle().toString());
            assertTrue(SalTests.texts(page).contains(hub.getResources().getStringArray(R.array.sal_menu_titulos)[tipoID]));
        }
        Intent lessons = clickRow(2);
        assertEquals(SalAulasActivity.class.getName(), lessons.getComponent().getClassName());
        assertEquals("Professor", lessons.getStringExtra("tipo"));
        assertEquals(SalListaAlunosActivity.class.getName(), clickRow(3).getComponent().getClassName());
        Intent support = clickRow(4);
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("m.me", support.getData().getHost());
    }

    @Test
    public void theInvitationIsSharedThroughTheChooserWithTheTeachersLink() {
        hub.findViewById(R.id.inviteButton).performClick();
        SalTests.settle();
        Intent chooser = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Professor Exemplo convidou você para estudar a Bíblia", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        Uri link = Uri.parse(text.substring(text.indexOf("https://")));
        Uri deepLink = Uri.parse(link.getQueryParameter("link"));
        assertEquals(SalTests.TEACHER_UID, deepLink.getQueryParameter("invitedby"));
    }

    @Test
    public void erasingTheHistoryForgetsTheTeacherAndGoesHome() {
        SharedPreferences prefs = hub.getSharedPreferences("Options", 0);
        prefs.edit().putBoolean("sal_professor", true).putString("sal_professor_key", SalTests.TEACHER_UID).commit();
        hub.onOptionsItemSelected(new RoboMenuItem(R.id.erasehistory));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SalTests.settle();
        assertTrue(prefs.getBoolean("sal_professor", false));

        hub.onOptionsItemSelected(new RoboMenuItem(R.id.erasehistory));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SalTests.settle();
        assertFalse(prefs.contains("sal_professor"));
        assertFalse(prefs.contains("sal_professor_key"));
        assertEquals(YourAppMainActivityDrawer.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
