/*
 * Search options screen that feeds the results screen. Each option change is written at once to
 * the "Options" preferences, then committed, and the backup manager is signalled. A query arrives
 * as a search intent in onCreate or onNewIntent. handleSearchIntent stores it as a recent
 * suggestion and logs it to both analytics services. It then saves it under "textpesq" with
 * "realpesq" set and starts BuscaResultActivity. Queries shorter than two characters only show a
 * snackbar. The in-memory history set is loaded in onCreate and written back in onStop. Unless
 * "compra_noads" is set, an adaptive banner is loaded once the ad container is laid out, and it
 * follows the activity's pause, resume and destroy.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import android.app.SearchManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.pelnevio.bibleoffline_ko.R;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.bible.ui.AppUtils;

import java.util.HashSet;
import java.util.Set;

public class NewBuscaActivity extends AppCompatActivity {
    /**
     * Read from "compra_noads"; when true no AdView is built, so adView stays null, which is why
     * every lifecycle method null-checks it.
     */
    Boolean adsRemoved;

    RadioButton radioOption1;
    RadioButton radioOption2;
    RadioButton radioOption3;
    RadioButton radioOption4;
    /**
     * Stored "pconf" value, 0 to 3, one per radio button; any other value leaves all four
     * unchecked.
     */
    Integer selectedOption;

    /**
     * Both switch flags default to true and are used only to set the switches' initial state in
     * onCreate.
     */
    Boolean completeBooksChecked;
    Boolean orderChecked;

    private Switch completeBooksSwitch;
    private Switch orderSwitch;

    private SharedPreferences preferences;
    /**
     * Shared by every listener in the class; each write is followed by a synchronous commit so the
     * value is on disk before the next screen reads it.
     */
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;

    private FrameLayout adContainer;
    private AdView adView;
    /**
     * "modo" theme index: 0 keeps the manifest theme, 1 or more swaps the theme before
     * setContentView, and it also decides whether menu icons are tinted.
     */
    Integer mode;
    String versionId;
    private FirebaseAnalytics analytics;
    /**
     * Mutable copy of the stored history; entries are only ever added, and a repeated query is
     * ignored because it is a set.
     */
    private Set<String> searchHistory;
    /**
     * Guards loadBanner, since the layout callback that triggers it can fire many times.
     */
    private Boolean bannerLoaded = false;

    /**
     * Maps the spinner position to a book id through AppUtils and stores it under "plivro"; a
     * Spinner can also report the initial setSelection, so opening the screen may already write
     * this key.
     */
    public class BookSpinnerListener implements AdapterView.OnItemSelectedListener
    {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            editor.putString("plivro", AppUtils.getBookId(pos));
            editor.commit();
            backupManager.dataChanged();
        }

        /**
         * With no selection the stored book is left as it was.
         */
        public void onNothingSelected(AdapterView parent)
        {

        }
    }

    /**
     * The flag is set before loading so a second layout pass, even one caused by the banner
     * itself, cannot start another request.
     */
    private void loadBannerOnce() {
        if (!bannerLoaded) {

            bannerLoaded = true;
            loadBanner();
        }
    }

    /**
     * Only new queries change the set; the set itself reaches storage later, in saveHistory.
     */
    private void addToHistory(String query) {

        // se query ainda não estiver no histórico, inclui :
        if (!searchHistory.contains(query)) {

            // adiciona no conjunto de histórico :
            searchHistory.add(query);

            // cria um adaptador com o histórico atualizado :
            createHistoryAdapter();
        }
    }

    /**
     * Converts the display width from pixels to dp; for example 1080 px at density 3.0 gives 360
     * dp, which is the width asked for the anchored adaptive banner in the current orientation.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * - Testa se a activity foi iniciada a partir da barra de busca,
     * e indica o pedido.
     * - Indica que houve uma pesquisa
     */
    private void handleSearchIntent(Intent queryIntent) {
        // Any other action, such as a plain launch of the screen, falls through and nothing
        // happens.
        if (Intent.ACTION_SEARCH.equals(queryIntent.getAction()) ||
                "com.google.android.gms.actions.SEARCH_ACTION".equals(queryIntent.getAction())) {

            //Indica o pedido de busca :
            String texto = queryIntent.getStringExtra(SearchManager.QUERY);

            // The query is saved as a suggestion before the length check, so even a one-character
            // query appears in later suggestions.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getApplicationContext(),
                    MySuggestionProvider.AUTHORITY,
                    MySuggestionProvider.MODE);
            suggestions.saveRecentQuery(texto, null);

            Log.v("Busquei: ", texto);

            // For example "a" only shows the snackbar, while "ab" goes on to the results screen.
            if (texto.length() >= 2) {
                //Esconde o teclado :
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can return null when no view holds focus, so it and its window
                // token are checked before hiding the keyboard.
                if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                //Regista a pesquisa no Facebook :
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(this);
                    Bundle parameters = new Bundle();
                    parameters.putString("fb_search_string", texto);
                    logger.logEvent("fb_mobile_search", parameters);
                    // atualiza conjunto de histórico e o adaptador :
                    addToHistory(texto);
                } catch (Exception e) {

                }
                // Sends the term together with the current version id; any failure here is ignored
                // as well.
                try {
                    Bundle params = new Bundle();
                    params.putString("search_term", texto);
                    params.putString("versionsid", versionId);
                    analytics.logEvent("search", params);
                } catch (Exception e) {

                }
                // The query is handed over through preferences, not as an intent extra, so it must
                // be committed before the results activity starts.
                editor.putString("textpesq", texto);
                editor.putBoolean("realpesq", true);
                editor.commit();
                backupManager.dataChanged();

                //Envia o pedido para a activity de resultados de busca :
                Intent searchIntent = new Intent(this, BuscaResultActivity.class);
                startActivity(searchIntent);
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.pesquisa_dialog_msg), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reached only through loadBannerOnce from the layout listener, which exists only when adView
     * was created, so adView is never null here.
     */
    private void loadBanner() {

        AdSize adSize = createAdSize();

        adView.setAdUnitId(getString(R.string.banner_busca));
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Writes the whole set under "SearchHistory" with a synchronous commit; called from onStop.
     */
    private void saveHistory() {
        editor.putStringSet("SearchHistory", searchHistory);
        editor.commit();
    }

    /**
     * Builds a dropdown adapter over a snapshot array of the set, so its order follows HashSet
     * iteration; each row's text is forced to white.
     */
    private ArrayAdapter<String> createHistoryAdapter() {

        return new ArrayAdapter<String>(
                NewBuscaActivity.this, android.R.layout.simple_dropdown_item_1line, searchHistory.toArray(new String[searchHistory.size()])) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.WHITE);
                return view;
            }
        };
    }

    /**
     * Preferences are read first because the theme chosen from "modo" must be applied before
     * setContentView inflates the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        editor = preferences.edit();

        adsRemoved = preferences.getBoolean("compra_noads", false);

        completeBooksChecked = preferences.getBoolean("switchincompletos", true);
        orderChecked = preferences.getBoolean("switchinorder", true);

        mode = preferences.getInt("modo", 0);
        versionId = preferences.getString("versaob", getString(R.string.versaob));

        // Appends this class name to a counter-indexed list: with "tfragment_size" at 2 it writes
        // "tfragment_2" and stores 3, so the list grows on every creation.
        int size = preferences.getInt("tfragment_size", 0);

        editor.putString("tfragment_" + size, this.getClass().getSimpleName());
        editor.putInt("tfragment_size", size + 1);

        editor.commit();

        if (mode >= 1) {
            setTheme(AppUtils.getThemeResId(mode, true));
        }
        setContentView(R.layout.activity_new_busca);

        adContainer = findViewById(R.id.ad_view_container);

        // Assumes the applied theme provides an action bar; home taps are handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // cópia, pois o conjunto devolvido pelas preferências não deve ser alterado
        searchHistory = new HashSet<String>(preferences.getStringSet("SearchHistory", new HashSet<String>()));

        // inicializa o recurso firebase...
        analytics = FirebaseAnalytics.getInstance(this);


        radioOption1 = findViewById(R.id.option1);
        radioOption2 = findViewById(R.id.option2);
        radioOption3 = findViewById(R.id.option3);
        radioOption4 = findViewById(R.id.option4);

        completeBooksSwitch = findViewById(R.id.switchincompletos);
        orderSwitch = findViewById(R.id.orderSwitch);

        Spinner spinner = findViewById(R.id.spinner1);
        // Create an ArrayAdapter using the string array and a default spinner layout
        int id;
        // API 10 and lower use an app-specific spinner row layout; newer versions use the platform
        // one.
        if (Build.VERSION.SDK_INT <= 10) {
            id = R.layout.simple_2_spinner_item;
        } else {
            id = android.R.layout.simple_spinner_item;
        }
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                AppUtils.getBooksArrayResId(versionId), id);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new BookSpinnerListener());
        // The initial position comes from the "livro" key through AppUtils, and the listener above
        // may then store it as "plivro".
        spinner.setSelection( AppUtils.getBookPosition(preferences.getString("livro", "01O")) );

        selectedOption = preferences.getInt("pconf", 0);

        // Only one of these checks can match, and the radio group's own state then keeps the
        // buttons exclusive.
        if (selectedOption == 0) {
            radioOption1.setChecked(true);
        }
        if (selectedOption == 1) {
            radioOption2.setChecked(true);
        }
        if (selectedOption == 2) {
            radioOption3.setChecked(true);
        }
        if (selectedOption == 3) {
            radioOption4.setChecked(true);
        }

        // One handler serves all four buttons: after a click it looks at which button is now
        // checked and stores its index as "pconf".
        View.OnClickListener pconfPosition = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (radioOption1.isChecked()) {
                    editor.putInt("pconf", 0);
                }
                if (radioOption2.isChecked()) {
                    editor.putInt("pconf", 1);
                }
                if (radioOption3.isChecked()) {
                    editor.putInt("pconf", 2);
                }
                if (radioOption4.isChecked()) {
                    editor.putInt("pconf", 3);
                }
                editor.commit();
                backupManager.dataChanged();
            }
        };
        radioOption1.setOnClickListener(pconfPosition);
        radioOption2.setOnClickListener(pconfPosition);
        radioOption3.setOnClickListener(pconfPosition);
        radioOption4.setOnClickListener(pconfPosition);

        // Registered before setChecked, so restoring the saved value can itself fire this
        // listener, which only rewrites the same value.
        completeBooksSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    editor.putBoolean("switchincompletos", true);
                } else {
                    editor.putBoolean("switchincompletos", false);
                }

                editor.commit();
                backupManager.dataChanged();
            }
        });
        completeBooksSwitch.setChecked(completeBooksChecked);

        orderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    editor.putBoolean("switchinorder", true);
                } else {
                    editor.putBoolean("switchinorder", false);

                }

                editor.commit();
                backupManager.dataChanged();
            }
        });
        // Same order as above: listener first, then the saved state.
        orderSwitch.setChecked(orderChecked);

        // Load the banner ads.
        if (!adsRemoved) {
            // The view is created here, but its size and unit id are set only later in loadBanner,
            // once the container has been laid out.
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Pinta de preto o fundo do contentor do anúncio.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // The listener is never removed, so loading waits for the first layout and the
            // bannerLoaded flag keeps later passes from reloading.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // O layout pode ser notificado várias vezes;
                            // o anúncio só é carregado uma vez.
                            loadBannerOnce();

                        }
                    });

        }

        // Covers the case where the activity itself was started by a search intent.
        Intent queryIntent = getIntent();
        handleSearchIntent(queryIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);

        // recolore os ícones da barra de acção :
        if (AppUtils.isDarkTheme(mode)) {
            // Each icon is mutated before tinting so the white filter does not spread to other
            // users of the same drawable.
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        // The search view is shown expanded and focused, and it is bound to this activity's
        // searchable info, so submitting sends a search intent back here through onCreate or
        // onNewIntent.
        final SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.app_bar_search));

        mSearchView.setIconifiedByDefault(false);

        mSearchView.requestFocus();

        mSearchView.setQueryHint(NewBuscaActivity.this.getString(R.string.search_hint));

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources; adView is null when ads are off.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newest search rather than the launch
        // intent.
        setIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner before the activity stops being in front.
        if (adView != null) {
            adView.pause();
        }


        //esconde o teclado, se estiver visivel
        try {
            // Hides the keyboard on leaving the screen; any error while doing so is ignored so
            // pausing always completes.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ignored) {

        }

        super.onPause();
    }

    @Override public void onResume() {
        // Resumes the banner paused in onPause.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }
    @Override
    public void onStart() {

        // Visible the activity ...
        super.onStart();

    }
    /**
     * History is saved each time the screen leaves view, so queries added while it was visible are
     * kept even if the process is later ended.
     */
    @Override
    public void onStop() {
        // Not visible anymore ...
        super.onStop();

        // guarda o conjunto de histórico :
        saveHistory();
    }

}
