/*
 * Lists biblical characters from string-array resources, with a live search filter and an optional
 * adaptive banner ad. buildItems turns apo_personagens into numbered cards, takes each card's note
 * from the matching apo_personagens_sig entry, and stores the full list in items. Typing in the
 * toolbar SearchView calls onQueryTextChange, which gives the adapter a filtered copy; collapsing
 * the search view gives back the full list. The ad is requested once on the first layout pass and
 * is paused, resumed and destroyed with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.model.CardItem2;
import app.bible.ui.AppUtils;
import app.cards.CharacterCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class PersonagensMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    //prefs
    private SharedPreferences prefs;
    Integer mode;
    Boolean noAds;
    //views
    private CharacterCardAdapter adapter;
    /**
     * Full unfiltered list built in onCreate; filtering never changes it, so collapsing the search
     * restores from it.
     */
    private List<CardItem2> items;
    RecyclerView recyclerView;
    TextView noteLabel;
    FloatingActionButton fab;
    //ads
    private FrameLayout adContainer;
    private com.google.android.gms.ads.AdView adView;
    /**
     * Set by loadAdIfNeeded so the layout listener, which fires on every layout pass, leads to
     * only one ad request.
     */
    private Boolean adLoaded = false;

    @Override
    public boolean onQueryTextChange(String query) {
        List<CardItem2> filteredItems = filterItems(items, query);
        // Each keystroke refilters from the full list, so deleting characters widens the results
        // again.
        adapter.setItems(filteredItems);

        return true;
    }

    /**
     * Does nothing and returns false; filtering runs only in onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }

    private List<CardItem2> buildItems(String[] temas) {

        // apo_personagens_sig needs at least as many entries as temas, because sig[i] is read for
        // each index.
        String[] sig = getResources().getStringArray(R.array.apo_personagens_sig);
        items = new ArrayList<>();
        for (int i = 0; i < temas.length; i++) {
            CardItem2 dict = new CardItem2();
            // Position number as text, counting from 1, so the first character is "1".
            dict.verses = String.valueOf(i + 1);
            dict.title = temas[i];
            // The bar is escaped because split takes a regex, and a bare "|" would split between
            // every character. Only entries with three or more fields set a note, taken from the
            // first field: "A|B|C" gives nota "A", while "A|B" leaves nota unset.
            String[] notaInfo = sig[i].split("\\|");
            if (notaInfo.length >= 3) {
                dict.nota = notaInfo[0];
            }
            items.add(dict);
        }
        return items;
    }

    private List<CardItem2> filterItems(List<CardItem2> pl, String query) {
        // Both sides are lowercased, so the match is a case-insensitive substring test on the note
        // and the title.
        query = query.toLowerCase();
        final List<CardItem2> filteredList = new ArrayList<>();
        for (CardItem2 model : pl) {
            // - Filter - Get the value of model and fix it to lower case
            final String text = model.getNota().toLowerCase();
            final String title = model.getTitle().toLowerCase();
            if (text.contains(query) || title.contains(query)) {
                filteredList.add(model);
            }
        }
        return filteredList;
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Pixels over density gives the width in dp; a 1080 px screen at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdIfNeeded() {
        if (!adLoaded) {
            adLoaded = true;
            loadAd();
        }
    }

    private void loadAd() {
        AdRequest adRequest;
        AdSize adSize = getAdSize();
        // Unit id and size go on the AdView before loadAd, since the ads library needs both before
        // a request.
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
            // Set before setContentView so the inflated views use the theme.
            this.setTheme(AppUtils.getThemeResId(mode, true));
        }
        setContentView(R.layout.activity_temas_main);

        //enable previous button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Reference the Views
        recyclerView = (RecyclerView) findViewById(R.id.temasList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Shows the note of the item at the index from layoutManager.findFirstVisibleItemPosition(),
        // looked up in items; any exception is swallowed so scrolling never crashes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try{
                    int scrollPosition = layoutManager.findFirstVisibleItemPosition();
                    noteLabel.setText(items.get(scrollPosition).getNota());
                }catch (Exception ex){

                }
            }
        });

        Bundle extras = getIntent().getExtras();

        //Build RecyclerView
        String[] opcoes = getResources().getStringArray(R.array.apo_personagens);
        // Building the cards also assigns the items field, which the scroll listener and the
        // search callbacks read.
        adapter = new CharacterCardAdapter(buildItems(opcoes), getApplicationContext());
        recyclerView.setAdapter(adapter);

        // Assigned after the scroll listener is added; the listener reads the field only while
        // scrolling, after onCreate has set it.
        noteLabel = (TextView) findViewById(R.id.letterFloat);
        fab = findViewById(R.id.floatButton);
        // The floating button and note label of this shared layout are hidden on this screen.
        fab.setVisibility(View.GONE);

        noteLabel.setVisibility(View.GONE);

        setTitle(getString(R.string.apo_personagens));

        adContainer = findViewById(R.id.ad_view_container);

        // Ads
        if (!noAds) {
            // Created only when ads are allowed; otherwise adView stays null and the lifecycle
            // methods skip it.
            adView = new com.google.android.gms.ads.AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The black background is applied only once an ad has loaded.
                    PersonagensMainActivity.this.adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Lifecycle
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> loadAdIfNeeded());
        }

        // Hidden at once because the list comes from local resources, so there is nothing to wait
        // for.
        ProgressBar progressBar = findViewById(R.id.progressBarCenter);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_temas_biblia, menu);
        Menu theMenu = menu;
        // In dark modes each menu icon is tinted white; mutate() gives the icon its own drawable
        // state, so the tint does not reach other users of the same drawable.
        if (AppUtils.isDarkMode(mode)) {
            for (int i = 0; i < theMenu.size(); i++) {
                Drawable drawable = theMenu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // The activity itself handles the query text, so onQueryTextChange runs on each edit.
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Closing the search restores the complete list and undoes any filter.
                adapter.setItems(items);
                return true;
            }
        });

        return true;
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
