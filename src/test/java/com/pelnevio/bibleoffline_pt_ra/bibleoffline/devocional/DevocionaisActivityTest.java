/*
 * Robolectric tests of the devotionals list and of where its series cards lead. The Talmidim card
 * needs a signed-in user: without one it starts the sign-in activity for a result, and only a
 * successful result writes the user record and opens Talmidim. A cancelled sign-in starts nothing,
 * and a user who is already signed in goes straight through. next() is used after each tap because
 * the target screen may be started a little after the tap.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.click;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.settle;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.start;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.DevStart;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Map;

import views.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DevocionaisActivityTest {

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    static Activity devotionals() throws Exception {
        // The home route with "devocional" leads to the devotionals screen, which
        // start(DevStart.started) then brings up.
        DevStart.home("devocional", null);
        return start(DevStart.started);
    }

    /** The screen started next, also one started after a short delay. */
    static Intent next() throws InterruptedException {
        Intent started = settle();
        // Idling the main looper for 100 ms catches a screen started on a delay; that later screen
        // is preferred over the one settle() saw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent later = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return later != null ? later : started;
    }

    @Test
    public void seriesFromRemoteConfigAndSignInBeforeTalmidim() throws Exception {
        Activity devotionals = devotionals();
        // The list shows four series cards.
        assertEquals(4, ((RecyclerView) devotionals.findViewById(ViewIds.devocionaisRecycler)).getAdapter().getItemCount());
        click(devotionals.getWindow().getDecorView(), "Talmidim");
        assertEquals(KickoffActivity.class.getName(), next().getComponent().getClassName());
        ShadowActivity.IntentForResult signIn = shadowOf(devotionals).getNextStartedActivityForResult();
        // The sign-in screen is started for a result with request code 201, which its answer must
        // carry back.
        assertEquals(201, signIn.requestCode);

        Activity kickoff = start(signIn.intent);
        ((EditText) kickoff.getWindow().getDecorView().findViewWithTag(KickoffActivity.TAG_NAME)).setText("Ana");
        ((EditText) kickoff.getWindow().getDecorView().findViewWithTag(KickoffActivity.TAG_EMAIL)).setText("ana@example.org");
        kickoff.getWindow().getDecorView().findViewWithTag(KickoffActivity.TAG_SIGN_IN).performClick();
        // The sign-in screen's result code and data are fed back to the devotionals screen as its
        // answer to that request.
        shadowOf(devotionals).receiveResult(signIn.intent, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());

        assertEquals(TalmidimActivityAnimation.class.getName(), next().getComponent().getClassName());
        // The successful sign-in writes a record under users/<uid>. Its "planos" entry for
        // Talmidim is the string "true", and "tokenid" must be one of the keys of
        // "notificationTokens".
        Map<?, ?> user = (Map<?, ?>) value("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("ana@example.org", user.get("email"));
        assertEquals("Ana", user.get("username"));
        assertEquals("android", user.get("os"));
        assertEquals("true", ((Map<?, ?>) user.get("planos")).get("talmidim"));
        assertTrue(((Map<?, ?>) user.get("notificationTokens")).containsKey(user.get("tokenid")));
    }

    @Test
    public void cancelledSignInStaysSignedInGoesStraightAndVideoSeriesOpenTheirFeed() throws Exception {
        Activity devotionals = devotionals();
        click(devotionals.getWindow().getDecorView(), "Talmidim");
        assertEquals(KickoffActivity.class.getName(), next().getComponent().getClassName());
        ShadowActivity.IntentForResult signIn = shadowOf(devotionals).getNextStartedActivityForResult();
        shadowOf(devotionals).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in starts no screen and writes no "users" record.
        assertNull(next());
        assertNull(value("users"));

        // With a user already signed in, the same tap skips sign-in.
        FirebaseAuth.signInLocally("Ana", "ana@example.org");
        click(devotionals.getWindow().getDecorView(), "Talmidim");
        assertEquals(TalmidimActivityAnimation.class.getName(), next().getComponent().getClassName());

        click(devotionals.getWindow().getDecorView(), "Profetizando Vida");
        Intent feed = next();
        assertEquals(ProfetizandoMainActivity.class.getName(), feed.getComponent().getClassName());
        // Video series open the feed screen, with the series type passed in "tipo".
        assertEquals("profetizando", feed.getStringExtra("tipo"));
    }
}
