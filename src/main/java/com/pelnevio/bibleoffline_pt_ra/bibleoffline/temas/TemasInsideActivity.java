/*
 * Lists the Bible verses for a theme that another screen passes in through intent extras, shows
 * their texts as cards and lets the user filter them and switch their order. loadVerses parses the
 * "@"-separated reference string into parallel arrays of book, chapter, start verse and end verse.
 * It fetches each verse range's text from the local Bible database through fetchVerseText, and
 * buildResults turns the arrays into the list the NotesAdapter displays. The search view filters
 * that full list on every keystroke. The order toggle flips a saved preference and rebuilds
 * everything from the intent. The banner ad follows the same load-once-after-layout pattern as the
 * app's other screens.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bible.ui.AppUtils;
import app.bible.ui.NotesAdapter;
import app.bible.ui.VersionInfo;

import database.BibleDatabaseHelper;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The five reference arrays are indexed together: entry i of each describes the same reference.
 */
public class TemasInsideActivity extends AppCompatActivity implements androidx.appcompat.widget.SearchView.OnQueryTextListener {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    Integer mode;
    private NotesAdapter adapter;
    private List<VersionInfo> results;
    String[] books;
    String[] verseTexts;
    Integer[] chapters;
    Integer[] startVerses;
    Integer[] endVerses;
    String version;
    Boolean reorderByBook;
    Boolean noAds;
    private Boolean adLoaded = false;
    Boolean noResults = false;
    private FirebaseAnalytics analytics;
    private FrameLayout adContainer;
    private AdView adView;
    BibleDatabaseHelper dbHelper;
    Cursor cursor;
    String[] bookNames;

    String searchWord;

    /**
     * Labels each card as "BookName chapter:start", or "BookName chapter:start-end" when the range
     * spans more than one verse; for example, start 16 and end 18 in chapter 3 gives "3:16-18".
     * The list is stored in results, so filtering can always start again from the full set.
     */
    private List<VersionInfo> buildResults(String[] verses) {
        results = new ArrayList<>();
        for (int i = 0; i < verses.length; i++) {
            final VersionInfo result = new VersionInfo();
            result.title = verses[i];


            // In the no-results case the label stays empty, and book, chapter and verse are not
            // used to build it.
            if (noResults) {
                result.code = "";
            } else {
                if (endVerses[i] > startVerses[i]) {
                    result.code = bookNames[(AppUtils.bookIndex(books[i]))] + " " + chapters[i] + ":" + startVerses[i] + "-" + endVerses[i];
                } else {
                    result.code = bookNames[(AppUtils.bookIndex(books[i]))] + " " + chapters[i] + ":" + startVerses[i];
                }

            }

            // The book index, chapter and start verse are carried in the adapter's icon, flag and
            // progress fields.
            result.iconResId = AppUtils.bookIndex(books[i]);
            result.flagResId = chapters[i];
            result.progressValue = startVerses[i];
            results.add(result);
        }
        return results;
    }

    /**
     * A case-insensitive substring match on either the verse text or the reference label. A null
     * list gives an empty result, and an exception part way through returns whatever had matched
     * so far.
     */
    private List<VersionInfo> filterResults(final List<VersionInfo> results, final String query) {
        final String lowerCaseQuery = query.toLowerCase();
        final List<VersionInfo> filteredResultList = new ArrayList<>();
        if (results != null) {
            try {
                for (final VersionInfo item : results) {
                    final String text = item.getTitle().toLowerCase();
                    final String identifier = item.getCode().toLowerCase();

                    if (text.contains(lowerCaseQuery) || identifier.contains(lowerCaseQuery)) {
                        filteredResultList.add(item);
                    }
                }
            } catch (Exception e) {
            }
        }

        return filteredResultList;
    }

    /**
     * Determine the size to be used for an ad.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Rereads the intent on every call, so toggleOrder can rebuild the list in either order from
     * the same source. Any parsing or database exception leaves the current list untouched.
     */
    private void loadVerses(Boolean reorder) {
        //1- Obter intent
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            try {
                searchWord = intent.getString("palavra");
                String versos = intent.getString("verses");
                setTitle(searchWord);
                analytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                bundle.putString("word", searchWord);
                bundle.putString("versionsid", version);
                analytics.logEvent("biblethemes", bundle);
                // Each reference has the form book_chapter_verse or book_chapter_start-end; for
                // example, "X_3_16-18" gives book X, chapter 3 and verses 16 to 18.
                String[] refs = versos.split("@");
                int size = refs.length;
                for (int i = 0; i < refs.length; i++) {
                    Log.v("Temas", refs[i]);
                }
                if (reorder) {
                    // The sort compares whole strings, so references group by book code text and
                    // then by chapter as text; "X_10_1" sorts before "X_2_1".
                    Arrays.sort(refs);
                }
                verseTexts = new String[size];
                books = new String[size];
                chapters = new Integer[size];
                startVerses = new Integer[size];
                endVerses = new Integer[size];
                for (int i = 0; i < size; i++) {

                    String[] verses = refs[i].split("_");
                    books[i] = verses[0];
                    chapters[i] = Integer.valueOf(verses[1]);
                    String[] verse = verses[2].split("-");
                    startVerses[i] = Integer.valueOf(verse[0]);
                    // A single verse gives the same start and end, which buildResults shows
                    // without a range.
                    if (verse.length >= 2) {
                        endVerses[i] = Integer.valueOf(verse[1]);
                    } else {
                        endVerses[i] = Integer.valueOf(verse[0]);
                    }
                    // Each reference opens the database and runs its own query.
                    verseTexts[i] = fetchVerseText(books[i], chapters[i], startVerses[i], endVerses[i]);
                }


                //CARDLIST
                RecyclerView cardList = (RecyclerView) findViewById(R.id.cardList);
                cardList.setHasFixedSize(true);
                final LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                cardList.setLayoutManager(llm);
                if (verseTexts == null) {
                    noResults = true;
                    verseTexts = new String[1];
                    verseTexts[0] = getString(R.string.resultado2);
                }
                // A new adapter replaces any previous one, so a reorder also drops the current
                // search filter from the view.
                adapter = new NotesAdapter(buildResults(verseTexts), this);

                cardList.setAdapter(adapter);
            } catch (Exception uy) {
            }
        }


    }

    /**
     * Load the banner ad.
     */
    private void loadBannerOnce() {
        // Guards against the layout listener, which fires repeatedly, requesting the ad more than
        // once.
        if (!adLoaded) {
            adLoaded = true;
            loadBanner();
        }
    }

    /**
     * Load the banner ad.
     */
    private void loadBanner() {
        AdSize adSize = getAdSize();

        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    private void toggleOrder() {
        // Rereads the stored value rather than trusting the field, then saves and applies the
        // opposite order.
        reorderByBook = prefs.getBoolean("reorder_temas", false);

        if (reorderByBook) {
            // 	Troca para ordem por relevância
            prefsEditor.putBoolean("reorder_temas", false);
            prefsEditor.apply();
            // Tells the Android backup service that the preferences changed, so the new setting
            // can be backed up.
            backupManager.dataChanged();
            Snackbar.make(findViewById(R.id.main_temas), getString(R.string.order_temas_relevancia), Snackbar.LENGTH_LONG).show();
            loadVerses(false);
        } else {
            prefsEditor.putBoolean("reorder_temas", true);
            prefsEditor.apply();
            backupManager.dataChanged();
            Snackbar.make(findViewById(R.id.main_temas), getString(R.string.order_temas_livro), Snackbar.LENGTH_LONG).show();
            loadVerses(true);
        }

    }

    /**
     * Builds a fresh helper on each call; a failure to create the database becomes an Error, and a
     * failure to open it is rethrown.
     */
    public String fetchVerseText(String book, Integer chapter, Integer startVerse, Integer endVerse) {
        String verseText = "";
        dbHelper = new BibleDatabaseHelper(this);
        try {

            dbHelper.createDatabase();

        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {

            dbHelper.openDatabase();

        } catch (SQLException sqle) {

            throw sqle;

        }
        try {
            // ORDER BY is appended to the selection string, so rows come back highest verse first.
            cursor = dbHelper.getWritableDatabase().query("bible", new String[]{"texto, versiculo"}, "livro = ? and capitulo = ? and versiculo >= ? and versiculo <= ? ORDER by versiculo DESC", new String[]{book, String.valueOf(chapter), String.valueOf(startVerse), String.valueOf(endVerse)}, null, null, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Each row's text is prepended, which restores ascending order: verses 18, 17, 16
                // yield "t16 t17 t18 " with a trailing space. Any query failure returns the text
                // gathered so far, possibly empty.
                verseText = cursor.getString(0).replace("\uFFFD", "à") + " " + verseText;
            }
            cursor.close();
        } catch (Exception e) {
        }
        return verseText;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour; filtering
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {

        try {
            // Filters the full stored list rather than what is currently shown, so deleting
            // characters brings items back. An exception, for example when no adapter was built,
            // is ignored.
            List<VersionInfo> filteredModelList = filterResults(results, newText);
            adapter.replaceItems(filteredModelList);
        } catch (Exception e) {

        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The Bible version must be known before bookNames is built, and buildResults needs those
        // names for its labels.
        version = prefs.getString("versaob",getString(R.string.versaob));
        bookNames = AppUtils.getBookNames(version, this);
        mode = prefs.getInt("modo", 0);
        reorderByBook = prefs.getBoolean("reorder_temas", false);
        noAds = prefs.getBoolean("compra_noads", false);
        if (mode >= 1) {
            // Set before setContentView so the layout inflates with the chosen theme.
            setTheme(AppUtils.themeForMode(mode, true));
        }
        setContentView(R.layout.activity_temas_inside);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Lookup your FrameLayout adContainer because it will be needed shortly.
        adContainer = findViewById(R.id.ad_view_container);
        if (!noAds) {
            // Create an ad.
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Delay loading the ad until the ad container has finished layout.
            // This allows us to request the largest ad size that will fit in the ad
            // container.
            TemasInsideActivity act = this;
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> act.loadBannerOnce());
        }

        // The first load uses the saved order preference.
        loadVerses(reorderByBook);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_temas_biblia_order, menu);
        if (AppUtils.isDarkMode(mode)) {
            for (int i = 0; i < menu.size(); i++) {
                final Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        // Only the search item's action view is wired to this activity's query callbacks.
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        final androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) MenuItemCompat.getActionView(menuItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        // Both callbacks return true, so the search field can expand and collapse normally.
        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            // Toggling the order reloads the list; the item then falls through to the superclass
            // handler.
            case R.id.action_order:
                this.toggleOrder();
                break;
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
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
