/*
 * Shows the game leaderboard. It reads jogos/users ordered by "pontuacaop", keeps the last 20
 * entries, reverses them so the highest score comes first, and passes them to RankingAdapter. The
 * listener is persistent, so any change under users rebuilds both the list and the adapter.
 * onCreate must assign progressBar, cardList and database before it calls loadRanking, because
 * loadRanking uses all three.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.bible.ui.AppUtils;
import app.bible.ui.RankingAdapter;
import app.model.Score;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class GameRankingActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    RecyclerView cardList;

    private DatabaseReference database;

    Boolean noAds;
    ProgressBar progressBar;

    private RankingAdapter adapter;
    private List<Score> scores;

    Integer themeMode;

    // Loads the top scores, highest first
    protected void loadRanking() {
        progressBar.setVisibility(View.VISIBLE);

        // limitToLast(20) on an ascending order keeps the 20 largest values, still in ascending
        // order. In Realtime Database ordering, users without the child sort first, so they appear
        // only when fewer than 20 users have a score.
        database.child("jogos").child("users").orderByChild("pontuacaop").limitToLast(20).addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError de) {
                // A cancelled read only hides the spinner, and any list already shown stays.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                scores = new ArrayList<Score>();
                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                    final Score score = childDataSnapshot.getValue(Score.class);
                    scores.add(score);
                }
                // Turns the ascending result into a descending one: scores 5, 9 and 12 arrive in
                // that order and are displayed as 12, 9, 5.
                Collections.reverse(scores);
                adapter = new RankingAdapter(scores, GameRankingActivity.this);
                cardList.setAdapter(adapter);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BackupManager(this);

        preferences = getSharedPreferences("Options", 0);
        preferences.edit();
        noAds = preferences.getBoolean("compra_noads", false);

        themeMode = preferences.getInt("modo", 0);
        // Uses the same mode-to-style mapping as the final screen, with true as the second
        // argument.
        if (themeMode >= 1) {
            setTheme(AppUtils.getThemeStyle(themeMode, true));
        }
        if (noAds) {
            setContentView(R.layout.activity_game_ranking);
        } else {
            setContentView(R.layout.activity_game_ranking);
        }

        //card list
        cardList = (RecyclerView) findViewById(R.id.cardList);
        cardList.setHasFixedSize(true);
        // Shows a single vertical column in every orientation.
        LinearLayoutManager llm = new GridLayoutManager(this, 1);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        cardList.setLayoutManager(llm);

        //set adapter
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Must be assigned before loadRanking, which builds its query from this reference.
        database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference();
        loadRanking();
    }
}
