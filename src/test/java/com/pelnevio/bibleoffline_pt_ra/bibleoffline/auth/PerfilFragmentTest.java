package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.read;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.KickoffActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress.ProgressActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import views.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PerfilFragmentTest {

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    /** The drawer home, its "profile" entry picked. */
    static PerfilFragment openProfile(ActivityController<YourAppMainActivityDrawer> home) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Options", 0).edit().putBoolean("menufirst", true).putInt("escolheumenu", 1).commit();
        home.setup();
        NavigationView drawer = home.get().findViewById(R.id.drawer_nav_view);
        drawer.getMenu().performIdentifierAction(R.id.perfil_menu, 0);
        GeoSteps.idle(10);
        Fragment shown = home.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(shown), shown instanceof PerfilFragment);
        shadowOf(app).clearNextStartedActivities();
        return (PerfilFragment) shown;
    }

    static Intent tapRow(PerfilFragment profile, int row) {
        RecyclerView rows = profile.getView().findViewById(ViewIds.recyclerView);
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(ViewIds.itemLayout).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void profileTabShowsReadingProgressAndOpensItsRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Genesis and Matthew read: 78 of the Bible's 1189 chapters.
        app.getSharedPreferences("Options", 0).edit().putInt("readtotal_01O", 50).putInt("readtotal_40N", 28).commit();
        ActivityController<YourAppMainActivityDrawer> home = Robolectric.buildActivity(YourAppMainActivityDrawer.class,
                new Intent(app, YourAppMainActivityDrawer.class));
        PerfilFragment profile = openProfile(home);
        View root = profile.getView();

        assertEquals("  " + app.getString(R.string.profile), ((Toolbar) home.get().findViewById(ViewIds.toolbar)).getTitle().toString());
        assertEquals(" 6% ", text(root, ViewIds.progressText));
        assertEquals(app.getString(R.string.app_name), text(root, ViewIds.profileName));

        assertEquals(ProgressActivity.class.getName(), tapRow(profile, 0).getComponent().getClassName());
        assertEquals(InboxMainActivity.class.getName(), tapRow(profile, 1).getComponent().getClassName());
        assertEquals(CardBookmark.class.getName(), tapRow(profile, 3).getComponent().getClassName());
        assertEquals(1, app.getSharedPreferences("Options", 0).getInt("posicao", -1)); // coloured marks
        assertEquals(CardNote.class.getName(), tapRow(profile, 4).getComponent().getClassName());
        Intent downloads = tapRow(profile, 5);
        assertEquals(LangNewActivity.class.getName(), downloads.getComponent().getClassName());
        assertEquals(1, downloads.getIntExtra("tabselect", 0));
        Intent settings = tapRow(profile, 6);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(SettingsActivity.GeneralPreferenceFragment.class.getName(), settings.getStringExtra(":android:show_fragment"));
    }

    @Test
    public void backupAsksForSignInThenOpensAndLogoutSignsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<YourAppMainActivityDrawer> home = Robolectric.buildActivity(YourAppMainActivityDrawer.class,
                new Intent(app, YourAppMainActivityDrawer.class));
        PerfilFragment profile = openProfile(home);

        // Signed out, the backup row opens the sign-in screen first.
        Intent signIn = tapRow(profile, 7);
        assertEquals(KickoffActivity.class.getName(), signIn.getComponent().getClassName());
        KickoffActivity kickoff = Robolectric.buildActivity(KickoffActivity.class, signIn).setup().get();
        View form = kickoff.getWindow().getDecorView();
        ((EditText) form.findViewWithTag(KickoffActivity.TAG_NAME)).setText("Ana");
        ((EditText) form.findViewWithTag(KickoffActivity.TAG_EMAIL)).setText("ana@example.com");
        form.findViewWithTag(KickoffActivity.TAG_SIGN_IN).performClick();
        shadowOf(home.get()).receiveResult(signIn, Activity.RESULT_OK, shadowOf(kickoff).getResultIntent());
        GeoSteps.idle(5);

        assertEquals(BackupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        home.pause().resume(); // back from the backup screen
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        DataSnapshot record = read("users/" + user.getUid());
        assertEquals("ana@example.com", record.child("email").getValue());
        assertEquals("android", record.child("os").getValue());
        String token = (String) record.child("tokenid").getValue();
        assertEquals("true", record.child("notificationTokens/" + token).getValue());
        assertEquals("true", record.child("versions/" + profile.getBibleVersion()).getValue());
        settle(() -> "Ana".equals(text(profile.getView(), ViewIds.profileName)));

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GeoSteps.idle(5);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(app.getString(R.string.app_name), text(profile.getView(), ViewIds.profileName));
    }
}
