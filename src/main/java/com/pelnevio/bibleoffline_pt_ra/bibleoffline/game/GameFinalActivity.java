/*
 * Shows the end-of-round screen. It picks a theme from the "modo" value in the "Options"
 * preferences. It then reads the round's scores from the launching intent's extras and counts the
 * local score up from zero on screen. The total score is animated only in the "perguntasrank"
 * mode, and its view ends up GONE in both branches. The single button goes back to
 * GameMainActivity and closes this screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.animation.ValueAnimator;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnevio.bibleoffline_ko.R;

import app.bible.ui.AppUtils;

public class GameFinalActivity extends AppCompatActivity {

    String gameMode;
    int totalPoints;
    int localPoints;
    int themeMode;

    private SharedPreferences preferences;

    /**
     * Runs an integer animator from start to end over duration milliseconds. Each frame rewrites
     * the text as the current value followed by the tab_jogos_result string, so a 0-to-40 run over
     * 1000 ms shows about 20 halfway through.
     */
    private void animateScore(int start, int end, TextView text, int duration) {
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                text.setText(String.format("%s %s", animation.getAnimatedValue().toString(), getString(R.string.tab_jogos_result)));
            }
        });
        animator.start();
    }

    /**
     * Takes a View so that it can serve as a click-listener method reference. finish() drops this
     * screen from the back stack, so pressing back on the main screen does not return here.
     */
    private void openMainActivity(View view) {
        Intent ontop = new Intent(this, GameMainActivity.class);
        startActivity(ontop);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BackupManager(this);

        //preferences
        preferences = getSharedPreferences("Options", 0);
        preferences.edit();
        //verificar o tema atual
        preferences.getBoolean("compra_noads", false);
        // A mode of 0 keeps the layout's default theme. Any mode of 1 or more is mapped to a style
        // by AppUtils, with true as the second argument.
        themeMode = preferences.getInt("modo", 0);

        if (themeMode >= 1) {
            setTheme(AppUtils.getThemeStyle(themeMode, true));
        }
        setContentView(R.layout.activity_game_final);

        ConstraintLayout linearLayout = findViewById(R.id.finalayout);
        TextView totalpontos = findViewById(R.id.totalpontos);
        TextView localpontos = findViewById(R.id.localpontos);
        // colorPrimary is resolved after setTheme, so the background follows the selected mode.
        linearLayout.setBackgroundColor(AppUtils.resolveColor(this, R.attr.colorPrimary));

        Bundle extras = getIntent().getExtras();

        // Without extras the score fields stay at 0, no animation runs, and both texts keep their
        // layout content.
        if (extras != null) {
            // If the extra is absent, the training mode is used.
            gameMode = extras.getString("modojogo", "perguntastreino");
            extras.getString("tipo", "arca");
            totalPoints = extras.getInt("totalpontos", 0);
            localPoints = extras.getInt("totalpontoslocal", 0);
            animateScore(0, localPoints, localpontos, 1000);
            if (gameMode.contentEquals("perguntasrank")) {
                animateScore(0, totalPoints, totalpontos, 1000);
                totalpontos.setVisibility(View.GONE);
            } else {
                totalpontos.setVisibility(View.GONE); //can be hided
            }
        }

        // In dark modes both score texts are forced to white so that they stay readable.
        if (AppUtils.isDarkTheme(themeMode)) {
            localpontos.setTextColor(Color.WHITE);
            totalpontos.setTextColor(Color.WHITE);
        }

        Button b2 = findViewById(R.id.button2);
        b2.setOnClickListener(this::openMainActivity);
    }
}
