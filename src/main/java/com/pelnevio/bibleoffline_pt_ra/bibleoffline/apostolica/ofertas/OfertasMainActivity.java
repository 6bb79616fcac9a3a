/*
 * Lists offering cards built from two parallel string-array resources, filters them as the user
 * types in an action-bar SearchView, and can show an adaptive banner ad. onCreate builds the full
 * list into items, which is kept unchanged. Filtering always starts from that list and hands the
 * result to the adapter, and collapsing the search view gives the full list back. When ads have
 * not been bought, an AdView is added to a container and the request is sent on the first layout
 * pass. The lifecycle callbacks forward pause, resume and destroy to it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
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

import app.model.CardItem2;

import app.bible.ui.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.cards.OfferCardAdapter;

public class OfertasMainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private OfferCardAdapter adapter;
    /**
     * The full, unfiltered list; set inside buildItems and read by the filter, the collapse
     * handler and the scroll listener.
     */
    private List<CardItem2> items;
    private SharedPreferences prefs;
    RecyclerView recyclerView;
    FloatingActionButton floatButton;
    TextView floatLetter;
    Integer mode;
    Boolean noAds;

    // *** ADMOB BANNER
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Guards the ad request, since the global layout listener fires on every layout pass.
     */
    private Boolean adLoaded = false;

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the full list each time, so deleting characters widens the results again.
        final List<CardItem2> filteredModelList = filterItems(items, newText);
        adapter.setItems(filteredModelList);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so the SearchView keeps its default submit handling; results already
        // update on each keystroke.
        return false;
    }

    /**
     * Makes one card per title: verses holds the 1-based position, and nota takes the first
     * pipe-separated field of the entry at the same index in apo_ofertas_sig. That array must have
     * at least as many entries as nota, or indexing throws.
     */
    private List<CardItem2> buildItems(String[] nota) {

        String[] apo_sig = getResources().getStringArray(R.array.apo_ofertas_sig);
        items = new ArrayList<>();

        for (int i = 0; i < nota.length; i++) {

            CardItem2 item = new CardItem2();
            item.verses = String.valueOf(i+1);
            item.title = nota[i];
            // The pipe is escaped because split takes a regex, where a bare | is alternation;
            // "A|b|c" yields nota "A", while an entry with fewer than three fields leaves nota
            // unset.
            String[] parts = apo_sig[i].split("\\|");
            if (parts.length >= 3) {
                item.nota = parts[0].toString();
            }
            items.add(item);
        }
        return items;
    }

    private List<CardItem2> filterItems(List<CardItem2> models, String query) {
        // Matching is case-insensitive in the default locale and a card matches if the query
        // appears in its note or its title; an empty query matches every card.
        query = query.toLowerCase();
        final List<CardItem2> filteredModelList = new ArrayList<>();
        for (CardItem2 model : models) {
            final String text1 = model.getNota().toLowerCase();
            final String text2 = model.getTitle().toLowerCase();
            if (text1.contains(query) || text2.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    // *** ADMOB BANNER
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent pixels, e.g. 1080 px at density 3.0 gives a 360
        // dp ad width.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void requestAdOnce() {
        if (!adLoaded) {
            adLoaded = true;
            loadAd();
        }
    }
    private void loadAd() {
        AdSize adSize = buildAdSize();
        // The unit id and size are set before loadAd; an AdView is given them only once, which
        // requestAdOnce ensures.
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        BackupManager backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        noAds = prefs.getBoolean("compra_noads",false);

        mode = prefs.getInt("modo", 0);
        // The theme is applied before setContentView so the inflated views use it.
        if (mode >= 1) setTheme(AppUtils.getThemeId(mode, true));

        setContentView(R.layout.activity_temas_main);
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.temasList);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Show the note of the first visible item while scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    int pos = layoutManager.findFirstVisibleItemPosition();
                    floatLetter.setText(items.get(pos).getNota());
                }
                catch(Exception e) {};
            }
        });

        Bundle extras = getIntent().getExtras();
        String[] nota =  getResources().getStringArray(R.array.apo_ofertas);
        // buildItems also assigns items, so the field is ready before any search or scroll event.
        adapter = new OfferCardAdapter(buildItems(nota), getApplicationContext());
        recyclerView.setAdapter(adapter);

        floatLetter = (TextView)  findViewById(R.id.letterFloat);
        floatButton = (FloatingActionButton) findViewById(R.id.floatButton);
        floatButton.setVisibility(View.GONE);
        floatLetter.setVisibility(View.GONE);
        setTitle(getString(R.string.apo_ofertas));

        // *** ADMOB BANNER
        if (noAds==false) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has loaded, so it stays unstyled
                    // when no ad arrives.
                    adContainer.setBackgroundColor(Color.BLACK);
                }});
            // *** ADMOB LAYOUT LISTENER
            adContainer.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            () -> requestAdOnce());
        }

        final ProgressBar progress = (ProgressBar) findViewById(R.id.progressBarCenter);
        // Hidden at once because the list is built synchronously above.
        progress.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_temas_biblia, menu);
        // mode_white icons
        if (AppUtils.hasWhiteIcons(mode)) {
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this,R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        final MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);

        // If the menu item has no SearchView, typing never filters and the list stays complete.
        if (null!=searchView) {
            searchView.setOnQueryTextListener(this);
        }
        MenuItemCompat.setOnActionExpandListener(myActionMenuItem,new  MenuItemCompat.OnActionExpandListener() {

            //Called when SearchView is collapsing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Restores the full list when the search view closes, undoing any filter.
                adapter.setItems(items);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    // *** ADMOB BANNER
    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is null when ads were bought, hence the checks in destroy, resume and pause.
        if (adView != null) {
            adView.destroy();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
