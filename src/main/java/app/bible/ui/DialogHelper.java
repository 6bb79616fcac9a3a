/*
 * Shows a star-rating prompt on some calls of show() and routes the chosen rating either to the
 * app's store listing or to a feedback dialog. DialogBuilder gathers the threshold, the session
 * interval and the feedback listener, and build() copies them into an immutable helper. show()
 * reads and updates a persisted counter and, when the count is reached, calls showRating(). The
 * rating listener closes that dialog, sets the never flag, and then calls openStorePage() or
 * showFeedback().
 */
package app.bible.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.pelnevio.bibleoffline_ko.R;

/**
 * Asks for a star rating of the app every session-th call of show(). A rating of at least
 * threshold opens the app's store page; a lower one asks for written feedback and hands the text
 * to the onFeedbackSubmit listener. Rating, sending feedback or "never" stops further prompts.
 * The launch count and the stop flag are kept in the "DialogHelper" preferences.
 */
public class DialogHelper {

    public interface FeedbackListener {
        void onFeedbackSubmit(String feedback);
    }

    private static final String PREFS = "DialogHelper";
    private static final String KEY_SESSIONS = "session_count";
    private static final String KEY_NEVER = "never_show";

    private final Activity activity;
    private final float threshold;
    private final int session;
    private final FeedbackListener feedbackListener;
    private final SharedPreferences prefs;

    /**
     * The preferences file name is fixed, so every DialogHelper in the app shares one counter and
     * one never flag.
     */
    private DialogHelper(DialogBuilder builder) {
        this.activity = builder.activity;
        this.threshold = builder.threshold;
        this.session = builder.session;
        this.feedbackListener = builder.feedbackListener;
        this.prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class DialogBuilder {
        private final Activity activity;
        private float threshold = 5f;
        private int session = 1;
        private FeedbackListener feedbackListener;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        /** Lowest rating that goes to the store page; lower ratings ask for feedback. */
        public DialogBuilder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        /** The prompt shows on every session-th call of show(). */
        public DialogBuilder session(int session) {
            this.session = session;
            return this;
        }

        public DialogBuilder onFeedbackSubmit(FeedbackListener listener) {
            this.feedbackListener = listener;
            return this;
        }

        public DialogHelper build() {
            return new DialogHelper(this);
        }
    }

    /** Counts this call as a session and shows the rating prompt when its turn has come. */
    public void show() {
        // Checked before counting, so once the flag is set the counter is no longer touched.
        if (prefs.getBoolean(KEY_NEVER, false)) {
            return;
        }
        // Example with session 3: the first two calls store 1 and 2 and return; the third computes
        // 3, which is not below 3, so the counter resets and the prompt shows. With session 1 or
        // less, every call shows the prompt.
        int count = prefs.getInt(KEY_SESSIONS, 0) + 1;
        if (count < session) {
            prefs.edit().putInt(KEY_SESSIONS, count).apply();
            return;
        }
        // Resetting before the dialog opens means "later", or simply dismissing the dialog, brings
        // the prompt back after another session calls.
        prefs.edit().putInt(KEY_SESSIONS, 0).apply();
        showRating();
    }

    private void showRating() {
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        // Whole-star steps give ratings of 1 to 5, compared as floats against threshold. With the
        // default threshold of 5, only five stars opens the store page.
        ratingBar.setStepSize(1f);
        FrameLayout frame = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        frame.addView(ratingBar, params);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.cls_rating_title)
                .setView(frame)
                .setNeutralButton(R.string.cls_rating_later, null)
                .setNegativeButton(R.string.cls_rating_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        neverAgain();
                    }
                })
                .create();

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Ignores rating changes that were not made by touch.
                if (!fromUser) {
                    return;
                }
                // The flag is set before branching, so it stays set even if the feedback dialog
                // that follows is cancelled.
                dialog.dismiss();
                neverAgain();
                // Example with threshold 4: ratings of 4 and 5 open the store page, and ratings of
                // 1 to 3 open the feedback dialog.
                if (rating >= threshold) {
                    openStorePage();
                } else {
                    showFeedback();
                }
            }
        });
        dialog.show();
    }

    private void showFeedback() {
        final EditText input = new EditText(activity);
        input.setHint(R.string.cls_feedback_hint);
        input.setMinLines(3);
        FrameLayout frame = new FrameLayout(activity);
        // Converts 20 dp to pixels. At a density of 2.0 this gives 40 px, and the cast drops any
        // fraction.
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, 0, pad, 0);
        frame.addView(input);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.cls_feedback_title)
                .setView(frame)
                .setNegativeButton(R.string.cls_feedback_cancel, null)
                .setPositiveButton(R.string.cls_feedback_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String text = input.getText().toString().trim();
                        // Text that is empty or only whitespace is not sent, and neither is any
                        // text when no listener was given. In both cases the dialog still closes.
                        if (feedbackListener != null && text.length() > 0) {
                            feedbackListener.onFeedbackSubmit(text);
                        }
                    }
                })
                .show();
    }

    private void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            // Tries the market: scheme first, which the store app handles. If no activity resolves
            // it, the https listing is tried instead, and if that fails too nothing happens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private void neverAgain() {
        // apply() writes to disk in the background, but the change is visible in memory at once,
        // so the next show() already sees it.
        prefs.edit().putBoolean(KEY_NEVER, true).apply();
    }
}
