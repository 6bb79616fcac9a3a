package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the SAL tests share (Robolectric runs each subclass): the seed's users, the looper, started screens, tree values, texts, rows, dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class SalTestBase {

    static final String TEACHER_UID = "X9Vmi0lH3XLdh1DKjeqtm0Z38aA3"; // professor@example.com in the seed
    static final String STUDENT_UID = "Dq7I3ibOsStSIKcpx8fJbfyols5o"; // aluno@example.com in the seed

    @After
    public void resetStandIns() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.resetToSeed();
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The screen of the app that opens this link when it is tapped (null when none does). */
    static String opener(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        return found == null ? null : found.activityInfo.name;
    }

    /** Starts the screen with this intent and lets its loading run. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.forgetSnackbars();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper (and the stand-ins' posted callbacks) for a moment. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next screen of this class started in the app (others passed over), waited for a few seconds. */
    static Intent next(Class<?> screen) {
        for (int i = 0; i < 150; i++) {
            settle();
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName())) return started;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** The next screen this activity started. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs in on the FirebaseUI stand-in screen the activity started, and hands its result back. */
    static void signInThrough(Activity activity, String name, String email) {
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(KickoffActivity.class.getName(), signIn.intent.getComponent().getClassName());
        Activity kickoff = Robolectric.buildActivity(KickoffActivity.class, signIn.intent).setup().get();
        ((EditText) kickoff.getWindow().getDecorView().findViewWithTag(KickoffActivity.TAG_NAME)).setText(name);
        ((EditText) kickoff.getWindow().getDecorView().findViewWithTag(KickoffActivity.TAG_EMAIL)).setText(email);
        kickoff.getWindow().getDecorView().findViewWithTag(KickoffActivity.TAG_SIGN_IN).performClick();
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());
        settle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the latest dialog (its click runs through the looper). */
    static void press(int button) {
        dialog().getButton(button).performClick();
        settle();
    }

    /** The value stored at this path of the database tree (null when none). */
    static Object db(String path) {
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
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    static void setDb(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        settle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text shown under this view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Lays a list out tall enough for all its rows and returns the row at this position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, row);
        return row.itemView;
    }

    /** Clicks the row at this position (each row is a card that takes the click). */
    static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /** The texts of every row of a list, " | " between the texts of one row. */
    static List<String> rowTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(String.join(" | ", texts(row(list, i))));
        return out;
    }

    /** The snackbar's text, or null; time runs on a second, as a snackbar may wait for one from an earlier test. */
    static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
