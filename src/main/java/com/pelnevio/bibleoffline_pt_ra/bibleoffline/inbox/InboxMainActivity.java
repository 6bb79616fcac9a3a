/*
 * Lists inbox entries from the "inbox" node of a Firebase Realtime Database in a vertical
 * RecyclerView with dividers. It uses the same preference-driven theme and once-only banner as the
 * detail screen. onCreate builds the views, then loadInbox attaches a value listener that stays
 * active: each delivery rebuilds the item list, stamps every item with its database key and
 * installs a fresh InboxAdapter. onResume reattaches that adapter when one exists; until the first
 * delivery it is null.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import model.InboxItem;

import app.bible.ui.AppUtils;
import app.bible.ui.DividerDecoration;

import adapters.InboxAdapter;

import java.util.ArrayList;
import java.util.List;

public class InboxMainActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    InboxAdapter adapter;
    private DatabaseReference dbReference;
    ProgressBar progressBar;
    /**
     * Rebuilt from scratch on each data change, never appended to.
     */
    private List<InboxItem> items;
    private SharedPreferences preferences;

    Integer mode;
    Boolean noAds;

    private FrameLayout adContainer;
    private AdView adView;
    private Boolean adRequested = false;

    /**
     * Pixel width divided by density gives the dp width for the adaptive banner, e.g. 720 px at
     * density 2.0 gives 360.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        float density = dm.density;
        float adWidthPx = dm.widthPixels;

        int adWidth = (int) (adWidthPx / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Every layout pass of the ad container reaches here; only the first one loads the banner.
     */
    private void requestAdOnce() {
        if (adRequested) return;
        adRequested = true;
        loadAd();
    }

    private void loadAd() {
        AdSize adSize = computeAdSize();

        adView.setAdUnitId(getString(R.string.banner_devocionais));
        adView.setAdSize(
                adSize
        );

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    protected void loadInbox() {
        // Shows the progress bar until the first result or an error arrives.
        progressBar.setVisibility(View.VISIBLE);
        dbReference = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference();
        // Current time in whole seconds, negated, e.g. 1,000,000 s becomes -1,000,000; startAt
        // then keeps only children whose "aatimen" is at least that value.
        long now = System.currentTimeMillis() / 1000;
        now = now * -1;
        // Up to 20 inbox entries, ordered by "aatimen", starting from the negated current time
        dbReference.child("inbox").orderByChild("aatimen").startAt(now).limitToFirst(20).addValueEventListener(new ValueEventListener() {
            // Fires once when attached and again on every later change to the matched entries,
            // because addValueEventListener is not a single read.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                items = new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Log.v("inbox", snapshot.getKey());
                    InboxItem item = snapshot.getValue(InboxItem.class);
                    // The key is not part of the stored value, so it is copied onto the item here.
                    item.key = snapshot.getKey();
                    items.add(item);
                }
                // A new adapter replaces the old one on each delivery, so the list shows only the
                // latest query result.
                adapter = new InboxAdapter(items, InboxMainActivity.this);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("inbox", "loadPost:onCancelled", databaseError.toException());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager mm = new BackupManager(this);

        preferences = this.getSharedPreferences("Options", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        mode = preferences.getInt("modo", 0);

        String theme = preferences.getString("versaob", getString(R.string.versaob));
        noAds = preferences.getBoolean("compra_noads", false);
        if (mode >= 1) {
            setTheme(AppUtils.themeFor(mode, Boolean.TRUE));
        }
        setContentView(R.layout.activity_inbox_main);
        adContainer = findViewById(R.id.ad_view_container);
        progressBar = findViewById(R.id.progressBar3);
        recyclerView = findViewById(R.id.myList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        AppUtils.applyAccentColor(this, R.attr.colorAccent);
        // The query runs asynchronously, so the banner setup below does not wait for inbox data.
        loadInbox();
        // adView stays null when the no-ads flag is set; onPause, onResume and onDestroy check for
        // that.
        if (!noAds) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // The banner is requested once the container has been laid out.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    this::requestAdOnce
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * The toolbar's home/up button behaves like the back button; other items get the default
     * handling.
     */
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
        if (adView != null) adView.pause();
    }

    public void onResume() {
        super.onResume();
        // adapter is null until the first data delivery; after that it is set on the list again
        // and redrawn.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        if (adView != null) adView.resume();
    }
}
