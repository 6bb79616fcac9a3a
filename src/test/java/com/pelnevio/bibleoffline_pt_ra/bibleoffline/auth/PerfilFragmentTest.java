/*
 * Tests the profile page of the drawer home: reading progress, the screens its rows open, the
 * sign-in step of the backup row, the user record in the database after sign-in, and logout. Each
 * test builds the home from its own controller, opens the profile entry of the drawer and taps
 * rows by adapter position. tearDown signs out and resets the Firebase database to its seed, so
 * the next test starts signed out with known data.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.*;

import com.firebase.ui.auth.*;
import com.google.android.material.navigation.*;
import com.google.firebase.auth.*;
import com.google.firebase.database.*;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.*;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.*;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.*;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.*;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress.*;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import views.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PerfilFragmentTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own controller; it is set up
     * only inside openProfile.
     */
    final ActivityController<YourAppMainActivityDrawer> home = Robolectric.buildActivity(YourAppMainActivityDrawer.class);

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    /** The drawer home, its "profile" entry picked. */
    PerfilFragment openProfile() throws InterruptedException {
        // Written before setup, so the home reads these options as it starts.
        app().getSharedPreferences("Options", 0).edit().putBoolean("menufirst", true).putInt("escolheumenu", 1).commit();
        NavigationView drawer = home.setup().get().findViewById(R.id.drawer_nav_view);
        drawer.getMenu().performIdentifierAction(R.id.perfil_menu, 0);
        // Lets navigation settle before the shown fragment is read.
        idle(10);
        // The shown page is the primary navigation fragment of the nav host, not a direct child of
        // the activity.
        Fragment shown = home.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(shown), shown instanceof PerfilFragment);
        // Clears what the home started on its own, so next() in tapRow returns only what a row tap
        // started.
        shadowOf(app()).clearNextStartedActivities();
        return (PerfilFragment) shown;
    }

    static Intent tapRow(PerfilFragment profile, int row) {
        RecyclerView rows = profile.getView().findViewById(ViewIds.recyclerView);
        // The click goes to the row's itemLayout, the view that takes taps.
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(ViewIds.itemLayout).performClick();
        return next();
    }

    @Test
    public void profileTabShowsReadingProgressAndOpensItsRows() throws Exception {
        // Genesis and Matthew read: 78 of the Bible's 1189 chapters.
        app().getSharedPreferences("Options", 0).edit().putInt("readtotal_01O", 50).putInt("readtotal_40N", 28).commit();
        PerfilFragment profile = openProfile();
        assertEquals("  " + app().getString(R.string.profile), ((Toolbar) home.get().findViewById(ViewIds.toolbar)).getTitle().toString());
        // 78 / 1189 is about 6.56 %, shown as " 6% ", so the percentage is cut off, not rounded.
        assertEquals(" 6% ", text(profile.getView(), ViewIds.progressText));
        // Signed out, the profile name falls back to the app name.
        assertEquals(app().getString(R.string.app_name), text(profile.getView(), ViewIds.profileName));

        // Rows 2 and 3 both open CardBookmark.
        Class<?>[] rows = {ProgressActivity.class, InboxMainActivity.class, CardBookmark.class, CardBookmark.class, CardNote.class};
        // Each row tap is checked against the screen it starts, in row order.
        for (int row = 0; row < rows.length; row++) assertEquals(rows[row].getName(), screenOf(tapRow(profile, row)));
        assertEquals(1, app().getSharedPreferences("Options", 0).getInt("posicao", -1)); // coloured marks
        assertEquals(1, tapRow(profile, 5).getIntExtra("tabselect", 0)); // downloaded versions
        // Row 6 opens the settings screen on its general page.
        assertEquals(SettingsActivity.GeneralPreferenceFragment.class.getName(), tapRow(profile, 6).getStringExtra(":android:show_fragment"));
    }

    @Test
    public void backupAsksForSignInThenOpensAndLogoutSignsOut() throws Exception {
        PerfilFragment profile = openProfile();
        // Signed out, the backup row opens the sign-in screen first.
        Intent signIn = tapRow(profile, 7);
        KickoffActivity kickoff = start(KickoffActivity.class, signIn);
        View form = kickoff.getWindow().getDecorView();
        ((EditText) form.findViewWithTag(KickoffActivity.TAG_NAME)).setText("Ana");
        ((EditText) form.findViewWithTag(KickoffActivity.TAG_EMAIL)).setText("ana@example.com");
        form.findViewWithTag(KickoffActivity.TAG_SIGN_IN).performClick();
        // The result is handed to the home by hand, with RESULT_OK, as the framework would deliver
        // it after sign-in.
        shadowOf(home.get()).receiveResult(signIn, Activity.RESULT_OK, shadowOf(kickoff).getResultIntent());
        idle(5);
        // Once signed in, the backup row's action carries on to the backup screen.
        assertEquals(BackupActivity.class.getName(), screenOf(next()));
        home.pause().resume(); // back from the backup screen
        // After the resume the profile name shows the signed-in user.
        assertEquals("Ana", text(profile.getView(), ViewIds.profileName));

        DataSnapshot record = read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Joins the four values into one string, so one assertion checks the email, the os, the
        // token entry and the version entry together.
        assertEquals("ana@example.com android true true", record.child("email").getValue() + " " + record.child("os").getValue() + " "
                + record.child("notificationTokens/" + record.child("tokenid").getValue()).getValue() + " "
                + record.child("versions/" + profile.getBibleVersion()).getValue());

        // Logout asks for confirmation in a dialog, and its positive button confirms it.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(5);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Once signed out, the name falls back to the app name again.
        assertEquals(app().getString(R.string.app_name), text(profile.getView(), ViewIds.profileName));
    }
}
