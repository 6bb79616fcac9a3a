/*
 * Drives the prayer screens: the list activity starts the add screen from its button, the add
 * screen saves the typed text through its menu, and saved prayers are read back both from the list
 * and from the Firebase database under oracao/<uid>. A successful save finishes the add screen,
 * while a refused one leaves it open with a message. Every add in a test goes through the same
 * list activity, which shows new prayers after a pause and resume.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApostolicaContent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_ko.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OracaoAPOActivityTest {

    private HttpServer server;

    @After
    public void tearDown() {
        reset(server);
    }

    /** Opens the add screen from the list's button, types the prayer and saves it from the menu. */
    private static OracaoAddActivity add(OracaoAPOActivity list, String text) throws Exception {
        list.findViewById(R.id.addPrayer).performClick();
        // The add button must have started this exact screen; its intent is then used to build it.
        Intent intent = nextStarted();
        assertEquals(OracaoAddActivity.class.getName(), intent.getComponent().getClassName());
        OracaoAddActivity add = Robolectric.buildActivity(OracaoAddActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.oracao_texto)).setText(text);
        shadowOf(add).clickMenuItem(R.id.action_salvar_oracao);
        // Gives the save time to run before the caller checks isFinishing.
        idleFor(60);
        return add;
    }

    @Test
    public void savedPrayersAreListedNewestFirst() throws Exception {
        server = grantedInstall(Map.of());
        FirebaseUser user = FirebaseAuth.signInLocally("Ana", "ana@example.com");
        ActivityController<OracaoAPOActivity> screen = Robolectric.buildActivity(OracaoAPOActivity.class, openFromMenu(8)).setup();
        idleFor(100);
        OracaoAPOActivity list = screen.get();
        // With no prayers saved yet, the empty-state view linearno is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.linearno).getVisibility());

        assertTrue(add(list, "Pela familia").isFinishing());
        assertTrue(add(list, "Pela igreja").isFinishing());
        // Pausing and resuming makes the list show the saved prayers, after which the empty state
        // hides and the newest prayer comes first.
        screen.pause().resume();
        idleFor(100);
        assertEquals(View.GONE, list.findViewById(R.id.linearno).getVisibility());
        assertEquals(List.of("Pela igreja", "Pela familia"), titles(list.findViewById(R.id.temasList)));
        Map<?, ?> saved = (Map<?, ?>) value(FirebaseDatabase.getInstance().getReference().child("oracao").child(user.getUid()));
        // Two saves produce two children under the user's node.
        assertEquals(2, saved.size());
    }

    @Test
    public void emptyTextOrNoEmailIsRefused() throws Exception {
        FirebaseUser user = FirebaseAuth.signInLocally("Ana", "ana@example.com");
        // Built without grantedInstall or a menu intent; the add screen's checks run all the same.
        OracaoAPOActivity list = Robolectric.buildActivity(OracaoAPOActivity.class).setup().get();
        OracaoAddActivity add = add(list, "");
        assertFalse(add.isFinishing());
        assertTrue(shows(add.getWindow().getDecorView(), add.getString(R.string.apo_oracao_texto)));

        // Signing in again with an empty email replaces the current user, so the next save is
        // refused by the email rule.
        FirebaseAuth.signInLocally("Sem email", "");
        OracaoAddActivity noEmail = add(list, "Pela paz");
        assertFalse(noEmail.isFinishing());
        assertTrue(shows(noEmail.getWindow().getDecorView(), noEmail.getString(R.string.apo_oracao_email)));
        // Neither refused save wrote anything under the first user's node.
        assertNull(value(FirebaseDatabase.getInstance().getReference().child("oracao").child(user.getUid())));
    }
}
