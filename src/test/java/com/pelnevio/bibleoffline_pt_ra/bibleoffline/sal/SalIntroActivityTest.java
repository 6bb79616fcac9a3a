package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SalIntroActivityTest {

    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** Signs in on the FirebaseUI stand-in screen the intro started, and hands its result back. */
    private static void signInThrough(SalIntroActivity intro, String name, String email) {
        ShadowActivity.IntentForResult signIn = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(KickoffActivity.class.getName(), signIn.intent.getComponent().getClassName());
        Activity kickoff = Robolectric.buildActivity(KickoffActivity.class, signIn.intent).setup().get();
        ((EditText) kickoff.getWindow().getDecorView().findViewWithTag(KickoffActivity.TAG_NAME)).setText(name);
        ((EditText) kickoff.getWindow().getDecorView().findViewWithTag(KickoffActivity.TAG_EMAIL)).setText(email);
        kickoff.getWindow().getDecorView().findViewWithTag(KickoffActivity.TAG_SIGN_IN).performClick();
        shadowOf(intro).receiveResult(signIn.intent, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());
    }

    @Test
    public void gepsalLinkOpensTheIntroWhoseButtonSignsInAndOpensTheForm() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit().putBoolean("menufirst", true).commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://biblia.page.link/?link=https%3A%2F%2Freader-app.example%2Fgepsal%2F"),
                RuntimeEnvironment.getApplication(), Splash.class);
        Robolectric.buildActivity(Splash.class, link).setup();
        Robolectric.buildActivity(YourAppMainActivityDrawer.class, SalTests.next(YourAppMainActivityDrawer.class)).setup();
        SalIntroActivity intro = Robolectric.buildActivity(SalIntroActivity.class, SalTests.next(SalIntroActivity.class)).setup().get();
        assertTrue(SalTests.texts(intro).contains(intro.getString(R.string.sal_intro_titulo)));

        intro.findViewById(R.id.salIntroButton).performClick();
        signInThrough(intro, "Maria Teste", "maria@example.com");

        assertEquals("maria@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        SalTests.next(SalFormActivity.class);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void cancelledSignInStaysOnTheIntroAndASignedInUserGoesStraightToTheForm() {
        SalIntroActivity intro = Robolectric.buildActivity(SalIntroActivity.class).setup().get();
        intro.findViewById(R.id.salIntroButton).performClick();
        signInThrough(intro, "Maria Teste", "");
        SalTests.settle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(intro.getString(R.string.sign_in_cancelled), SalTests.snackbar(intro));
        assertEquals(KickoffActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(intro.isFinishing());

        FirebaseAuth.signInLocally("Maria Teste", "maria@example.com");
        intro.findViewById(R.id.salIntroButton).performClick();
        assertEquals(SalFormActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
