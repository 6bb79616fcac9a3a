package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Steps shared by the tests of the churches, quiz, progress, profile and purchase screens. */
public final class GeoSteps {

    private GeoSteps() {
    }

    /** Lets background work and the main looper run until done holds (at most 3 s). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the screen settles", done.getAsBoolean());
    }

    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** One read of a path of the database stand-in. */
    public static DataSnapshot read(String path) throws InterruptedException {
        final DataSnapshot[] got = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        settle(() -> got[0] != null);
        return got[0];
    }

    /**
     * Opens the app as a link or a push does: Splash with the link (or the push's "classw" extra),
     * then the drawer home it starts. Returns the screen of class wanted that the home starts.
     */
    public static Intent routeFromStart(Uri link, String classw, Class<? extends Activity> wanted) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Options", 0).edit().putBoolean("menufirst", true).putInt("escolheumenu", 1).commit();
        Intent start = new Intent(link == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW, link);
        if (classw != null) {
            start.putExtra("classw", classw);
        }
        start.setClass(app, Splash.class);
        Robolectric.buildActivity(Splash.class, start).setup();
        // Splash starts the home from a thread of its own.
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent home = shadowOf(app).getNextStartedActivity();
        try {
            Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            } else if (next.getComponent() != null && next.getComponent().getClassName().equals(wanted.getName())) {
                shadowOf(app).clearNextStartedActivities();
                return next;
            }
        }
        return null;
    }
}
