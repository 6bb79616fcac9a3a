/*
 * Tests the SAL hub opened for a teacher. One test checks what each menu row starts, one checks
 * the invitation sent through the share chooser, and one checks that erasing the history drops the
 * stored teacher. The helpers come from SalTestBase: open builds and settles the screen, clickRow
 * lays the list out and clicks a card, and started takes the next intent the hub started. Each
 * test begins signed in as the teacher, and the base's @After signs out and resets the database.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class SalMainActivityTest extends SalTestBase {

    private SalMainActivity hub;

    /** The hub as the form and the lead page open it for a teacher. */
    @Before
    public void openHub() {
        // Sign-in must come before the hub opens, because the invitation subject checked below
        // carries this display name.
        FirebaseAuth.signInLocally("Professor Exemplo", "professor@example.com");
        // The "tipo" extra is what the hub forwards to the lessons screen, as the lessons
        // assertion shows.
        hub = open(SalMainActivity.class, intent(SalMainActivity.class).putExtra("tipo", "Professor"));
    }

    /**
     * Each call takes one intent off the hub's queue of started screens, so clicks and their
     * checks must alternate.
     */
    private Intent clickRow(int position) {
        clickRow((RecyclerView) hub.findViewById(R.id.menuRecyclerView), position);
        return started(hub);
    }

    @Test
    public void menuRowsOpenTheHowToPagesLessonsStudentsAndSupport() {
        String[] titles = hub.getResources().getStringArray(R.array.sal_menu_titulos);
        // Rows 0 and 1 both open the how-to page with tipoID equal to the row. The page title
        // comes from sal_menu_titulos at that index, so row 1 expects titles[1]. The default of -1
        // makes a missing extra fail.
        for (int tipoID = 0; tipoID <= 1; tipoID++) {
            Intent howTo = clickRow(tipoID);
            assertEquals(tipoID, howTo.getIntExtra("tipoID", -1));
            SalUsarctivity page = open(SalUsarctivity.class, howTo);
            assertEquals(titles[tipoID], page.getTitle().toString());
            assertEquals(titles[tipoID], text(page, R.id.salUsarTitle));
        }
        // Row 2 opens the lessons screen and passes "tipo" on, row 3 opens the student list, and
        // row 4 opens support.
        Intent lessons = clickRow(2);
        assertEquals(SalAulasActivity.class.getName(), lessons.getComponent().getClassName());
        assertEquals("Professor", lessons.getStringExtra("tipo"));
        assertEquals(SalListaAlunosActivity.class.getName(), clickRow(3).getComponent().getClassName());
        Intent support = clickRow(4);
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        // Support is a plain VIEW intent to an m.me address, not a screen of the app.
        assertEquals("m.me", support.getData().getHost());
    }

    @Test
    public void theInvitationIsSharedThroughTheChooserWithTheTeachersLink() {
        hub.findViewById(R.id.inviteButton).performClick();
        // The chooser is read only after the looper has run, so any work the click posted has
        // finished.
        settle();
        Intent chooser = started(hub);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Professor Exemplo convidou você para estudar a Bíblia", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        Uri link = Uri.parse(text.substring(text.indexOf("https://")));
        // The link is nested: its "link" query parameter is itself a URL, and that URL's invitedby
        // parameter must be the teacher's id.
        assertEquals(TEACHER_UID, Uri.parse(link.getQueryParameter("link")).getQueryParameter("invitedby"));
        // The shared link has to resolve, as a browsable VIEW, to Splash so that tapping it opens
        // the app.
        assertEquals(Splash.class.getName(), opener(link.toString()));
    }

    @Test
    public void erasingTheHistoryForgetsTheTeacherAndGoesHome() {
        SharedPreferences prefs = hub.getSharedPreferences("Options", 0);
        // commit writes synchronously, so the values are stored before the menu item runs.
        prefs.edit().putBoolean("sal_professor", true).putString("sal_professor_key", TEACHER_UID).commit();
        hub.onOptionsItemSelected(new RoboMenuItem(R.id.erasehistory));
        // The negative button must leave the stored teacher alone.
        press(BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("sal_professor", false));

        hub.onOptionsItemSelected(new RoboMenuItem(R.id.erasehistory));
        press(BUTTON_POSITIVE);
        // The positive button removes both keys rather than setting them to false or empty.
        assertFalse(prefs.contains("sal_professor"));
        assertFalse(prefs.contains("sal_professor_key"));
        // After erasing, the hub starts the drawer home.
        assertEquals(YourAppMainActivityDrawer.class.getName(), started(hub).getComponent().getClassName());
    }
}
