/*
 * Lists the signed-in user's prayers from Firebase Realtime Database and opens OracaoAddActivity
 * to add one, with an optional adaptive banner ad. onCreate wires the views and starts a read.
 * onResume shows the progress bar, hides the empty view and reads again, so coming back from the
 * add screen refreshes the list. loadPrayers reads oracao/<uid> once and turns each child into a
 * title and a read flag, which buildItems pairs into cards for a new PrayerCardAdapter. When the
 * "compra_noads" preference is false, an AdView is created, loaded once on the first layout pass,
 * and paused, resumed and destroyed with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import app.model.CardItem2;
import app.bible.ui.AppUtils;
import app.cards.PrayerCardAdapter;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class OracaoAPOActivity extends AppCompatActivity {
    //prefs
    private SharedPreferences prefs;
    /**
     * Theme mode from the "modo" preference; 0 keeps the layout's default theme, and any value
     * from 1 up is passed to AppUtils.getThemeResId.
     */
    Integer mode;
    /**
     * True when the "compra_noads" preference is set; then adView stays null and every ad call
     * below is skipped.
     */
    Boolean noAds;
    //views
    private PrayerCardAdapter adapter;
    private List<CardItem2> items;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    LinearLayout emptyView;
    //ads
    private FrameLayout adContainer;
    private com.google.android.gms.ads.AdView adView;
    /**
     * Guards loadAdIfNeeded so the banner is requested once, even though the layout listener fires
     * on every layout pass.
     */
    private Boolean adLoaded = false;

    /**
     * Pairs titulos[i] with lida[i], so lida must be at least as long as titulos; onDataChange
     * keeps them equal by appending to each once per child. The items field is replaced with the
     * new list, not added to.
     */
    private List<CardItem2> buildItems(ArrayList<String> titulos, ArrayList<Boolean> lida) {
        items = new ArrayList<>();
        for (int i = 0; i < titulos.size(); i++) {
            CardItem2 dict = new CardItem2();
            dict.title = titulos.get(i);
            dict.lida = lida.get(i);
            items.add(dict);
        }
        return items;
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to density-independent pixels, the unit the adaptive size call takes;
        // for example 1080 px at density 3.0 gives a 360 dp wide banner.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * With firebaseUser null no listener is attached, so the progress bar shown by onResume stays
     * as it is. Results arrive later through the ValueEventListener, not on return.
     */
    private void loadPrayers() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {

            Log.v("Oracao 1", "Entrei 123");

            // Reads only the current user's node, oracao/<uid>, the same path OracaoAddActivity
            // writes to; children come back ordered by their "data" value.
            FirebaseDatabase.getInstance().getReference().child("oracao")
                    .child(firebaseUser.getUid()).orderByChild("data")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // On failure the spinner is hidden and the empty view shown, so the
                            // screen offers to add a prayer instead of loading forever.
                            Log.v("Oracao 1", databaseError.getDetails().toString());
                            progressBar.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Log.v("Oracao 1", "Entrei");
                            ArrayList<String> titles = new ArrayList<>();
                            ArrayList<Boolean> lida = new ArrayList<>();
                            // Each child adds exactly one title and one flag, keeping the two
                            // lists index-aligned for buildItems; a child with no "lida" entry
                            // counts as false.
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                titles.add(ds.child("oracao").getValue(String.class));
                                if (ds.child("lida").exists()) {
                                    lida.add(ds.child("lida").getValue(Boolean.class));
                                } else {
                                    lida.add(false);
                                }

                            }

                            // An empty result still builds and sets an empty adapter, so any list
                            // shown earlier is cleared.
                            if (titles.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else emptyView.setVisibility(View.GONE);

                            // A new adapter is built on every read instead of updating the old
                            // one.
                            adapter = new PrayerCardAdapter(buildItems(titles, lida), getApplicationContext());
                            recyclerView.setAdapter(adapter);
                            progressBar.setVisibility(View.GONE);

                        }
                    });
        }
    }

    /**
     * Called from the global layout listener registered in onCreate, which exists only when ads
     * are enabled, so adView is set here.
     */
    private void loadAdIfNeeded() {
        if (!adLoaded) {
            adLoaded = true;
            loadAd();
        }
    }

    /**
     * Unit id and size are set on the AdView before loadAd, since the ads library needs both
     * before a request.
     */
    private void loadAd() {
        AdRequest adRequest;
        AdSize adSize = getAdSize();
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager backupManager = new BackupManager(this);
        // Get preferences
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);

        //themes
        if (mode >= 1) {
            // setTheme runs before setContentView so the inflated views pick up the chosen theme.
            this.setTheme(AppUtils.getThemeResId(mode, true));
        }
        setContentView(R.layout.activity_oracao_apo);

        adContainer = findViewById(R.id.ad_view_container);
        //enable previous button
        try {
            // Wrapped so a theme without an action bar does not crash the screen here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        //empty
        emptyView = findViewById(R.id.linearno);
        // Tapping the empty view opens the same add screen as the floating button.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), OracaoAddActivity.class);
                startActivity(intent);
            }
        });
        // Hidden until a read ends with no prayers or fails.
        emptyView.setVisibility(View.GONE);
        //progress bar
        progressBar = findViewById(R.id.progressBar);
        // Reference the Views
        recyclerView = findViewById(R.id.temasList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // onResume runs right after onCreate and calls loadPrayers again, so a first start issues
        // two single reads.
        loadPrayers();
        setTitle(getString(R.string.apo_oracao_menu));

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.addPrayer);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), OracaoAddActivity.class);
                startActivity(intent);
            }
        });

        // Ads
        if (!noAds) {
            // The AdView is built in code and added to the container; the request itself waits for
            // the container's first global layout pass.
            adView = new com.google.android.gms.ads.AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only after an ad has loaded, so it keeps its
                    // layout background when no ad arrives.
                    OracaoAPOActivity.this.adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Lifecycle
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> loadAdIfNeeded());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is null when ads are disabled.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }

    }

    @Override
    public void onResume() {
        // Resets to the loading state before each read; the listener callbacks then hide the
        // spinner and set the empty view.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadPrayers();
        super.onResume();
        // Resume the AdView.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
