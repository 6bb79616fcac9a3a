/*
 * Lists studies whose titles come from a string array resource, with live search and an optional
 * adaptive banner. buildEntries pairs each title with the entry at the same index in a second
 * array to get a short label, the nota. It stores the 1-based position as verses. The search view
 * filters by nota or title through filterEntries and restores the full list on collapse. The
 * floating letter label and button from the shared layout are hidden here, and the ad request
 * waits for the container's first layout and runs once.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.bible.ui.AppUtils;
import app.cards.StudyCardAdapter;
import app.model.CardItem2;

import java.util.ArrayList;
import java.util.List;

public class EstudosMainActivity
        extends AppCompatActivity implements SearchView.OnQueryTextListener {

    Integer mode;

    /**
     * Stops the layout listener, which fires on every layout pass, from requesting more than one
     * ad.
     */
    private Boolean adLoaded = false;
    private SharedPreferences preferences;
    /**
     * Holds the "compra_noads" preference. When it is true, adView stays null and the lifecycle
     * methods skip it.
     */
    Boolean noAds;

    private FrameLayout adContainer;
    private AdView adView;


    TextView                     letterView;
    FloatingActionButton         floatButton;
    private StudyCardAdapter     adapter;
    RecyclerView                 recyclerView;
    /**
     * The full entry list, read by the search filter, the scroll listener and the collapse
     * handler.
     */
    private List<CardItem2>      entries;

    /**
     * Pairs title[k] with siglas[k], so siglas must be at least as long as title. verses is the
     * 1-based index as text; the first title gets "1". nota is the first "|"-separated field and
     * is set only when the split yields three or more fields: "a|b|c" gives "a", while "a|b"
     * leaves nota unset.
     */
    private List<CardItem2> buildEntries(String[] title) {
        String[] siglas = getResources().getStringArray(R.array.estudos_apostolicos_sigla);
        entries = new ArrayList<>();
        int itemId = 0;
        while (itemId < title.length) {
            CardItem2 entry = new CardItem2();
            entry.verses = String.valueOf(itemId + 1);
            entry.title  = title[itemId];
            String[] text = siglas[itemId].split("\\|");
            if (text.length >= 3)
                entry.nota = text[0];
            entries.add(entry);
            itemId++;

        }
        return entries;
    }

    /**
     * Does a case-insensitive substring match on nota or title and keeps the input order. An empty
     * query returns every entry.
     */
    private List<CardItem2> filterEntries(List<CardItem2> entries, String newText) {
        newText = newText.toLowerCase();
        List<CardItem2> filteredEntries = new ArrayList<>();
        for (CardItem2 entry : entries) {
            String nota  = entry.getNota().toLowerCase();
            String title = entry.getTitle().toLowerCase();
            if (nota.contains(newText) || title.contains(newText)) {
                filteredEntries.add(entry);
            }
        }
        return filteredEntries;
    }
    /**
     * Converts the screen width to density-independent pixels for the banner. For example, 1080 px
     * at density 2.75 truncates to 392.
     */
    private AdSize buildAdSize(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels  = outMetrics.widthPixels;
        float density      = outMetrics.density;
        int   adWidth      = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);}
    /**
     * Runs loadAd once. It is only reached when ads are enabled, so adView exists.
     */
    private void loadAdOnce() {
        if (!adLoaded) {
            adLoaded = true;
            loadAd();
        }
    }
    private void loadAd(){
        AdSize adSize  = buildAdSize();
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);
        // prepare AdView for viewing
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }
    /**
     * Returning false leaves submit handling to the SearchView.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }
    /**
     * Re-filters the full entries list on each text change.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        List<CardItem2> filteredEntries = filterEntries(entries, query);
        adapter.setItems(filteredEntries);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
           BackupManager backupManager = new BackupManager(this); // back-up
        preferences = getSharedPreferences("Options", 0);
        SharedPreferences.Editor editor = preferences.edit();
        noAds = preferences.getBoolean("compra_noads", false);
        mode = preferences.getInt("modo", 0);
        // The theme must be set before setContentView.
        if (mode >= 1) {
            setTheme(AppUtils.getThemeForMode(mode, true));
        }
        setContentView(R.layout.activity_temas_main);
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.temasList);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps the hidden letter label updated with the first visible row's nota. A -1 position
        // on an empty list throws inside get, and the catch absorbs it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    letterView.setText(entries.get(firstVisibleItem).getNota());
                } catch (Exception e) { }
            }
        });
        Bundle params = getIntent().getExtras();
        final String[] mTitle = getResources().getStringArray(R.array.estudos_apostolicos);

        // buildEntries also assigns the entries field, so the adapter and searches share the same
        // starting list.
        adapter = new StudyCardAdapter(buildEntries(mTitle), getApplicationContext());
        recyclerView.setAdapter(adapter);
        letterView = (TextView) findViewById(R.id.letterFloat);
        floatButton = (FloatingActionButton) findViewById(R.id.floatButton);
        // The shared layout's letter label and jump button are hidden because this list builds no
        // letter index.
        letterView.setVisibility(View.GONE);
        floatButton.setVisibility(View.GONE);
        this.setTitle(getString(R.string.apo_estudos));
        // When ads are enabled, the AdView is attached now and the request is deferred to the
        // container's layout.
        if(!noAds) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    () -> {loadAdOnce();});
        }
        ProgressBar progressBarCenter = findViewById(R.id.progressBarCenter);
        // The list is built synchronously above, so the spinner is hidden right away.
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Inflates the search menu and tints the icons white in dark mode. It connects the SearchView
     * here and restores the full list when the search closes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_temas_biblia, menu);
        if (AppUtils.isDarkMode(mode)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    // mutate keeps the tint from spreading to other users of the same icon
                    // drawable.
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        MenuItemCompat.setOnActionExpandListener(myActionMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                adapter.setItems(entries);
                return true; // Return true to collapse action view
            }
        });

        return true;
    }

    /**
     * Ad lifecycle calls here and in onPause and onResume run only when an AdView exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            //respond to menu item selection
            case android.R.id.home:
                // The up arrow behaves like back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.adView != null) {
            adView.pause();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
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
