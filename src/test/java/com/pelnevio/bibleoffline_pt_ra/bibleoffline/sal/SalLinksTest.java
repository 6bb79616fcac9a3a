/*
 * Robolectric tests of the ways into SAL from the app's start. The /gepsal/ link goes through
 * Splash and the drawer home to the intro, whose button signs in if needed and opens the form.
 * Invitation and codsal links reach the home as ACTION_VIEW data, and each is accepted in a
 * dialog. An invitation enrols the signed-in user as a student of the inviting teacher, unless
 * they are already a teacher. A codsal link makes the current user a teacher with the link's code.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;

import org.junit.Test;

/** The ways into SAL from the app's start: the /gepsal/ link to the intro, and the invitation links the homes handle. */
public class SalLinksTest extends SalTestBase {

    /** The link SalMainActivity shares (the Dynamic Links stand-in's long link). */
    private static final String INVITATION = "https://links.reader-app.example/?link="
            + Uri.encode("https://reader-app.example/?invitedby=" + TEACHER_UID) + "&apn=com.example.scripturereader&amv=752";

    /** The home as Splash opens it with a link. */
    private static YourAppMainActivity home(String link) {
        // The link arrives as ACTION_VIEW data. The drawer activity is returned as
        // YourAppMainActivity, which the assignment shows it extends.
        return open(YourAppMainActivityDrawer.class, intent(YourAppMainActivityDrawer.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(link)));
    }

    @Test
    public void theGepsalLinkOpensTheIntroWhoseButtonSignsInAndOpensTheForm() {
        getApplication().getSharedPreferences("Options", 0).edit().putBoolean("menufirst", true).commit(); // a returning user
        String link = "https://reader-app.example/gepsal/";
        // The link must resolve to Splash before the chain of screens is walked.
        assertEquals(Splash.class.getName(), opener(link));
        open(Splash.class, intent(Splash.class).setAction(Intent.ACTION_VIEW).setData(Uri.parse(link)));
        // Each step opens the intent the screen before it started: Splash to the drawer home, then
        // the home to the intro.
        open(YourAppMainActivityDrawer.class, next(YourAppMainActivityDrawer.class));
        SalIntroActivity intro = open(SalIntroActivity.class, next(SalIntroActivity.class));
        assertTrue(texts(intro.getWindow().getDecorView()).contains(intro.getString(R.string.sal_intro_titulo)));

        intro.findViewById(R.id.salIntroButton).performClick();
        signInThrough(intro, "Maria Teste", "maria@example.com");
        assertEquals("maria@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        next(SalFormActivity.class);
        // After sign-in the form is started and the intro closes itself.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aCancelledSignInStaysOnTheIntroWhileASignedInUserGoesStraightToTheForm() {
        SalIntroActivity intro = open(SalIntroActivity.class, intent(SalIntroActivity.class));
        intro.findViewById(R.id.salIntroButton).performClick();
        // With an empty email, no user ends up signed in.
        signInThrough(intro, "Maria Teste", "");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(intro.getString(R.string.sign_in_cancelled), snackbar(intro));
        // The only activity the intro started is FirebaseUI's KickoffActivity; the next check
        // shows nothing followed it.
        assertEquals(KickoffActivity.class.getName(), started(intro).getComponent().getClassName());
        assertNull(started(intro));
        assertFalse(intro.isFinishing());

        FirebaseAuth.signInLocally("Maria Teste", "maria@example.com");
        intro.findViewById(R.id.salIntroButton).performClick();
        // With a user already signed in, the button skips sign-in and starts the form straight
        // away.
        assertEquals(SalFormActivity.class.getName(), started(intro).getComponent().getClassName());
    }

    @Test
    public void anAcceptedInvitationSignsTheStudentInAndRecordsWhoInvitedThem() {
        YourAppMainActivity home = home(INVITATION);
        // The invitation is accepted in a dialog before sign-in begins.
        press(BUTTON_POSITIVE);
        signInThrough(home, "Ana", "ana@example.com");

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // referred_by holds the inviting teacher's uid, taken from the link's invitedby parameter.
        assertEquals(TEACHER_UID, db("gep/users/" + uid + "/referred_by"));
        assertEquals(true, db("gep/users/" + uid + "/aluno"));
        assertEquals("aluno", db("gep/users/" + uid + "/codigo"));
        assertEquals(true, db("users/" + uid + "/aluno"));
        SharedPreferences prefs = home.getSharedPreferences("Options", 0);
        assertTrue(prefs.getBoolean("sal_aluno", false));
        // "sal_aluno_key" holds the student's own uid.
        assertEquals(uid, prefs.getString("sal_aluno_key", ""));
        assertEquals("Aluno", next(SalAulasActivity.class).getStringExtra("tipo"));
    }

    @Test
    public void aCodsalLinkMakesATeacherWithThatCodeAndATeacherIsNotInvitedAsStudent() {
        String uid = FirebaseAuth.signInLocally("Paulo", "paulo@example.com").getUid();
        // Uri.encode keeps the inner URL's query inside the single "link" parameter.
        YourAppMainActivity home = home("https://links.reader-app.example/?link=" + Uri.encode("https://reader-app.example/?codsal=igreja-centro"));
        press(BUTTON_POSITIVE);
        assertEquals(true, db("gep/users/" + uid + "/professor"));
        assertEquals("igreja-centro", db("gep/users/" + uid + "/codigo"));
        // The questionnaire name comes from the signed-in account.
        assertEquals("Paulo", db("gep/users/" + uid + "/questionario/nome"));
        assertTrue(home.getSharedPreferences("Options", 0).getBoolean("sal_professor", false));
        assertEquals("Professor", next(SalMainActivity.class).getStringExtra("tipo"));

        YourAppMainActivity again = home(INVITATION); // no invitation dialog now, only a notice
        // An existing teacher gets a notice instead, and no referral is written.
        assertEquals(again.getString(R.string.sal_ja_professor), snackbar(again));
        assertNull(db("gep/users/" + uid + "/referred_by"));
    }
}
