package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.google.firebase.database.*;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.*;

import org.robolectric.*;

import java.util.function.*;

/** Steps shared by the tests of the churches, quiz, progress, profile and purchase screens. */
public final class GeoSteps {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        forgetSnackbars();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    /** The next screen the app started (null when none). */
    public static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static String screenOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Lets background work and the main looper run until done holds (at most 3 s). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) idle(1);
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
        DataSnapshot[] got = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot;
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        settle(() -> got[0] != null);
        return got[0];
    }

    /** Empties Material's static snackbar queue: one left by an earlier test would hold back the next. */
    public static void forgetSnackbars() {
        try {
            java.lang.reflect.Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                    .getDeclaredField("snackbarManager");
            queue.setAccessible(true);
            queue.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A snackbar waits for the one before it to slide out: time runs on until it shows (at most 5 s). */
    public static void assertSnackbar(Activity screen, String expected) throws InterruptedException {
        for (int i = 0; i < 50 && !shows(screen.getWindow().getDecorView(), expected); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue("the snackbar shows " + expected, shows(screen.getWindow().getDecorView(), expected));
    }

    private static boolean shows(View view, String text) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) return text.equals(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Opens the app as a link (or a push's "classw") does: Splash, the drawer home, then the screen wanted. */
    public static Intent routeFromStart(Uri link, String classw, Class<? extends Activity> wanted) throws Exception {
        app().getSharedPreferences("Options", 0).edit().putBoolean("menufirst", true).putInt("escolheumenu", 1).commit();
        Intent intent = new Intent(link == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW, link).setClass(app(), Splash.class);
        if (classw != null) intent.putExtra("classw", classw);
        start(Splash.class, intent);
        // Splash starts the home from a thread of its own.
        settle(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent home = next();
        start(Class.forName(screenOf(home)).asSubclass(Activity.class), home);
        for (int i = 0; i < 100; i++) {
            Intent started = next();
            if (started == null) idle(1);
            else if (started.getComponent() != null && screenOf(started).equals(wanted.getName())) {
                shadowOf(app()).clearNextStartedActivities();
                return started;
            }
        }
        return null;
    }
}
