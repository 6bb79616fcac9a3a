package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts the app at Splash (a push "classw" or a link) and follows the screens it opens. */
public final class DevStart {

    private DevStart() {
    }

    /** Runs the main looper and background work a while; returns the last screen started meanwhile. */
    public static Intent settle() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) next = started;
        }
        return next;
    }

    /** The screen that home or start saw opened last, or null. */
    public static Intent started;

    /**
     * The returning user's start (home already chosen, news seen) from Splash with a push classw
     * or a link; returns the home, and leaves in started the screen the home opened.
     */
    public static Activity home(String classw, String link) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Options", 0).edit()
                .putBoolean("menufirst", true).putInt("escolheumenu", 1).putInt("news2_800", 1).commit();
        Intent intent = link != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(link)) : new Intent(Intent.ACTION_MAIN);
        if (classw != null) intent.putExtra("classw", classw);
        intent.setClass(RuntimeEnvironment.getApplication(), Splash.class);
        Robolectric.buildActivity(Splash.class, intent).setup();
        return start(settle());
    }

    /** Opens the "more" tab through its link and taps a row; returns the screen it opened (shown in full on a tall screen). */
    public static Activity more(String row) throws Exception {
        Activity home = home(null, "https://bible.page.link/?link=https://bible.example/more/");
        click(home.getWindow().getDecorView(), row);
        return start(next());
    }

    /** The next screen started (and not yet seen). */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the screen an intent names (as the system would start it); started: what it opened meanwhile. */
    public static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        started = settle();
        return activity;
    }

    /** What the database stand-in holds at a path (null when nothing). */
    public static Object value(String path) throws InterruptedException {
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        settle();
        return out[0];
    }

    /** Taps the shown text as a user does: the view holding it, or the nearest ancestor that takes taps. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    public static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
