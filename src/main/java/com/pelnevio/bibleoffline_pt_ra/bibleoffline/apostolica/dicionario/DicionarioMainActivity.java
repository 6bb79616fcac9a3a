/*
 * Lists dictionary terms read from a JSON file unpacked under the app's files directory. It adds a
 * live search filter, a letter index for jumping through the list, and an optional adaptive banner
 * ad. onCreate parses the file and passes terms and texts to buildEntries, which fills the entries
 * list and the letter index lists; the adapter is then installed. The search view swaps the
 * adapter's items through filterEntries and restores entries when it collapses. A floating label
 * follows scrolling, and the floating button opens a dialog whose choices scroll to the first
 * entry of each letter.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import app.cards.DictionaryCardAdapter;
import app.model.CardItem2;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DicionarioMainActivity
        extends AppCompatActivity implements SearchView.OnQueryTextListener {

    Integer mode;

    /**
     * Guards loadAdOnce. The global layout listener fires on every layout pass, so without this
     * flag each pass would send a new ad request.
     */
    private Boolean adLoaded = false;
    private SharedPreferences preferences;
    /**
     * Holds the "compra_noads" preference. When it is true no AdView is created and adView stays
     * null, which the lifecycle methods check before using it.
     */
    Boolean noAds;

    private FrameLayout adContainer;
    private AdView adView;


    TextView                     letterView;
    FloatingActionButton         floatButton;
    /**
     * letters and letterPositions are parallel lists filled by buildEntries. letters[k] is an
     * initial, and letterPositions[k] is the list index where the run of entries starting with it
     * begins.
     */
    ArrayList<String>            letters;
    ArrayList<Integer>           letterPositions;
    private DictionaryCardAdapter adapter;
    RecyclerView                 recyclerView;
    /**
     * The full, unfiltered entry list. The scroll listener, the search filter and the collapse
     * handler all read it, while the adapter may be showing a filtered subset.
     */
    private List<CardItem2>      entries;

    /**
     * Offers the letters as dialog choices. Tapping choice k scrolls to letterPositions[k], so
     * both lists must keep the same length and order.
     */
    private void showLetterDialog() {
        Log.v("Temas", letters.toString());
        Log.v("Temas", letterPositions.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, letters);
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recyclerView.scrollToPosition(letterPositions.get(which));
            }
        });
        builder.show();
    }

    /**
     * Turns the parallel arrays of terms and texts into cards, using each term's upper-cased first
     * character as its nota. It records the index where each new initial starts; for example,
     * terms "abba", "Abel", "Baal" give letters [A, B] and positions [0, 2]. Only a change from
     * the previous entry's initial is recorded, so unsorted input can list a letter twice. Each
     * term must be non-empty, verses must be at least as long as title, and both index lists must
     * already exist, since they are appended to and not cleared.
     */
    private List<CardItem2> buildEntries(String[] title, String[] verses) {
        entries = new ArrayList<>();
        int itemId = 0;
        String last = "";
        while (itemId < title.length) {
            CardItem2 entry = new CardItem2();
            String[] text = title[itemId].split("\\|");
            entry.verses = verses[itemId];
            entry.title = title[itemId];
            entry.nota = String.valueOf(title[itemId].charAt(0)).toUpperCase();
            if (! entry.nota.contentEquals(last)) {
                letters.add(entry.nota);
                letterPositions.add(itemId);
                last = entry.nota;
            }
            entries.add(entry);
            itemId++;
        }
        return entries;
    }
    /**
     * Does a case-insensitive substring match on nota or title and keeps the input order. An empty
     * query matches every entry, because every string contains the empty string.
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
     * Converts the screen width from pixels to density-independent pixels for the adaptive banner,
     * dropping any fraction. For example, 1080 px at density 2.75 gives 392.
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
     * Runs loadAd at most once per activity instance. It is only registered when ads are enabled,
     * so adView already exists when it runs.
     */
    private void loadAdOnce() {
        if (!adLoaded) {
            adLoaded = true;
            loadAd();
        }
    }
    private void loadAd(){
        AdSize adSize  = buildAdSize();
        // The ad unit id and size are both set before the request is made.
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);
        // prepare AdView for viewing
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }
    /**
     * Reads all of dicionario.json in one read sized by available() and decodes it as UTF-8. Any
     * exception returns null; onCreate's JSONArray constructor then throws on that null, and the
     * list ends up empty.
     */
    public String readDictionaryJson(Context context) {
        String json = null;
        try {
            String pathFolder = this.getFilesDir().toString() + "/unzipFolder/files/dicionario";
            File myFile = new File(pathFolder+"/dicionario.json");
            FileInputStream fis = new FileInputStream(myFile);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            json = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            return null;
        }
        return json;
    }
    /**
     * Returning false leaves submit handling to the SearchView, since filtering already happens on
     * each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }
    /**
     * Re-filters the full entries list on every keystroke and gives the result to the adapter.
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
        int i;
        preferences = getSharedPreferences("Options", 0);
        SharedPreferences.Editor editor = preferences.edit();
        noAds = preferences.getBoolean("compra_noads", false);
        mode = preferences.getInt("modo", 0);
        // setTheme must run before setContentView for the theme to reach the inflated views.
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
        // Shows the nota of the first visible row in the floating label, looked up by position in
        // entries. When no row is visible, the position is -1 and get throws, which the empty
        // catch absorbs.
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
        boolean mulheres = false;
        if (params != null) {
            mulheres = params.getBoolean("mulheres", false);
        }
        List<String> temas = new ArrayList<String>();
        List<String> texto = new ArrayList<String>();
        try {
            // Each array element needs string fields "termo" and "texto". Any failure stops
            // reading, and the empty catch keeps whatever was collected up to that point.
            JSONArray arr = new JSONArray(readDictionaryJson(this));
            for ( i = 0; i < arr.length(); i++) {
                temas.add(arr.getJSONObject(i).getString("termo"));
                texto.add(arr.getJSONObject(i).getString("texto"));
            }
        } catch (java.lang.Exception e) {
        }
        // These lists are created before buildEntries, which only appends to them.
        letters = new ArrayList<>();
        letterPositions = new ArrayList<>();
        final String[] mTitle = new String[temas.size()];
        temas.toArray(mTitle);
        final String[] mVerses = new String[texto.size()];
        texto.toArray(mVerses);
        // buildEntries also assigns the entries field, so the adapter and later searches start
        // from the same list.
        adapter = new DictionaryCardAdapter(buildEntries(mTitle,mVerses), getApplicationContext());
        recyclerView.setAdapter(adapter);
        letterView = (TextView) findViewById(R.id.letterFloat);
        floatButton = (FloatingActionButton) findViewById(R.id.floatButton);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLetterDialog();
            }
        });
        this.setTitle(getString(R.string.apo_dicionario_menu));
        // When ads are enabled, the AdView is added to the container now, but the request waits
        // for the container's layout through loadAdOnce.
        if(!noAds) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only after an ad has actually loaded.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    () -> {loadAdOnce();});
        }
        ProgressBar progressBarCenter = findViewById(R.id.progressBarCenter);
        // Loading above runs synchronously, so the spinner is hidden once onCreate has built the
        // list.
        progressBarCenter.setVisibility(View.GONE);
    }

    /**
     * Inflates the search menu and, in dark mode, tints its icons white. It then connects the
     * SearchView to this activity and restores the full list when the search closes.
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
                    // mutate gives this icon its own drawable state, so the color filter does not
                    // tint other users of the same resource.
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
                // Collapsing the search view puts the unfiltered entries back in the adapter.
                adapter.setItems(entries);
                return true; // Return true to collapse action view
            }
        });

        return true;
    }

    /**
     * The ad lifecycle calls here and in onPause and onResume run only when an AdView was created.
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
                // The action bar's up arrow acts like the back button.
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
