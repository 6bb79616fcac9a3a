/*
 * Builds a reading-progress screen from chapter counts stored in the "Options" preferences, and
 * offers a progress reset and a certificate. The list shows section totals first, then one row per
 * book. onCreate loads the settings, book names and sort choice and sets up the collapsing
 * toolbar. It then calls setupList, which fills the shared sections list, works out the overall
 * percent and binds the RecyclerView adapter. onResume later reads percent to animate the progress
 * bar, and openCertificate reads it to choose between a prompt and the full certificate. Unless
 * the no-ads flag is set, a banner is created, loaded on the container's first layout, and paused,
 * resumed and destroyed along with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.bible.ui.AppUtils;
import ui.BookOrderComparator;
import app.bible.ui.DividerDecoration;
import app.bible.ui.ItemData;
import ui.ProgressBarAnimation;
import ui.SectionsAdapter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ProgressActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;
    private Context context;
    Integer mode;
    Integer sortOrder;
    Boolean noAds;
    private FrameLayout adContainer;

    SectionsAdapter adapter;
    /**
     * Static, so every instance shares it; setupList replaces it with a new list holding the
     * section rows first and then the book rows.
     */
    private static List<ItemData> sections;
    /**
     * totalCount, readCount and percent are set by setupList from the book rows only; percent is
     * readCount*100/totalCount in integer arithmetic, so 600 read of 1189 chapters gives 50.
     */
    Integer totalCount;
    Integer readCount;
    Integer percent;
    String version;
    String[] bookNames;

    /**
     * Maps each displayed book row to that book's index in Bible order; onCreate allocates one
     * slot per book name, and setupList fills it.
     */
    Integer[] order;

    private AdView adView;
    /**
     * Keeps the banner to a single request even though the layout listener fires on every layout
     * pass.
     */
    private Boolean adLoaded = false;

    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;

        // Adaptive banners take a width in density-independent pixels, so 1080 pixels at density
        // 2.625 gives 411.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdOnce() {
        if (!adLoaded) {
            // The flag is set before loading, so a layout pass caused by the load itself cannot
            // start a second request.
            adLoaded = true;
            loadBanner();
        }
    }

    private void loadBanner() {
        AdSize adSize = buildAdSize();
        // The ad unit id comes from the banner_versoes string, and both id and size are set before
        // loadAd.
        adView.setAdUnitId(this.getString(R.string.banner_versoes));
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    protected void setupList(Toolbar toolbar){

        // A sortOrder of 1 means alphabetical; any other value keeps Bible order with order[i] =
        // i.
        if(sortOrder == 1) {
            // sort the books alphabetically, ignoring accents
            String[] orig1 = new String[bookNames.length];
            String[] orig2 = new String[bookNames.length];
            for(int i=0; i<orig1.length; i++){
                // NFD splits an accented letter into its base letter plus a combining mark, and
                // the next line drops every non-ASCII character, so "Êxodo" compares as "Exodo".
                orig1[i] = Normalizer.normalize(bookNames[i], Normalizer.Form.NFD);
                orig1[i] = orig1[i].replaceAll("[^\\p{ASCII}]", "");
            }

            BookOrderComparator origComparer = new BookOrderComparator(orig1);
            Integer[] indexes = origComparer.createIndices();
            // Sorts the index array with a comparator built over the stripped names; indexes[i]
            // then becomes order[i], and bookNames keeps the original accented names in the new
            // row order.
            Arrays.sort(indexes, origComparer);
            for(int i=0 ; i<bookNames.length; i++){
                orig2[i] = bookNames[indexes[i]];
            }

            bookNames = orig2;
            order = indexes;
        }else{
            for(int i=0 ; i<bookNames.length; i++) {
                order[i] = i;
            }
        }

        readCount = 0;
        totalCount = 0;
        percent = 0;
        sections = new ArrayList<ItemData>();
        String[] sectionNames = getResources().getStringArray(R.array.progresso_secoes);
        // Each entry pairs with the name at the same position in progresso_secoes, so the two
        // arrays have to be the same length.
        String[] sectionSizes = getResources().getStringArray(R.array.progresso_secoes_id);
        Log.v("Evento",sectionNames.length + " " + sectionSizes.length);
        for(int i=0; i<  sectionNames.length; i++){
            ItemData section = new ItemData();
            Log.v("Evento",sectionNames[i] + " " + sectionSizes[i]);
            section.title = sectionNames[i];
            // either "first;last" book index range or a single book index
            String[] limits = sectionSizes[i].split(";");
            // Ranges include both ends, so "0;4" sums five books. They are book indices in Bible
            // order, whatever order the book rows are shown in.
            if(limits.length>1) {
                int init = Integer.valueOf(limits[0]);
                int end = Integer.valueOf(limits[1]);
                int total = 0;
                int sectionTotal = 0;
                while (init <= end){
                    // Read chapter counts are stored per book under "readtotal_" plus the book id,
                    // and a book with no key counts as 0.
                    int read = preferences.getInt(("readtotal_" + AppUtils.bookId(init)), 0);
                    int tmp = AppUtils.chapterCount(AppUtils.bookId(init));
                    total = total + read;
                    sectionTotal = sectionTotal + tmp;
                    init++;
                }
                // Integer division truncates, so 10 read of 187 chapters shows 5%. Every section's
                // chapter total has to be above zero here.
                section.summary = total*100/sectionTotal + "%";
                section.label = total + "/" + sectionTotal;
                sections.add(section);
            }else{
                // A single index is a one-book section and gets the same sums as a range whose
                // ends are equal.
                int init = Integer.valueOf(limits[0]);
                int total = 0;
                int sectionTotal = 0;
                int read = preferences.getInt(("readtotal_" + AppUtils.bookId(init)), 0);
                int tmp = AppUtils.chapterCount(AppUtils.bookId(init));
                total = total + read;
                sectionTotal = sectionTotal + tmp;
                section.summary = total*100/sectionTotal + "%";
                section.label = total + "/" + sectionTotal;
                sections.add(section);
            }
        }

        // Book rows follow display order, so order[i] turns row i back into the Bible index used
        // for the preference key and the chapter count.
        for(int i=0 ; i<  bookNames.length; i++){
            ItemData item = new ItemData();
            item.title = bookNames[i];
            int read = preferences.getInt(("readtotal_" + AppUtils.bookId(order[i])), 0);
            int tmp = AppUtils.chapterCount(AppUtils.bookId(order[i]));
            // For example, 3 read of 50 chapters gives 300/50 = 6%.
            int proc = read*100/tmp;
            readCount = readCount + read;
            totalCount = totalCount + tmp;
            item.summary = proc + "%";
            item.label = read + "/" + tmp;
            // The book id is kept in description alongside the displayed title.
            item.description = AppUtils.bookId(order[i]);
            sections.add(item);
        }

        // Only the book rows feed these totals; section rows are left out.
        percent = readCount*100/totalCount;

        TextView percentText  =findViewById(R.id.procentagem_text);
        percentText.setText(String.format(Locale.getDefault(),"%d%%", percent));
        TextView readText  =findViewById(R.id.lidos_text);
        readText.setText(String.format(Locale.getDefault(),"%d/%d %s",readCount ,totalCount ,getString(R.string.progress_read)));

        // Any mode other than 0 gets white header text and white up and overflow icons.
        if(mode > 0){
            percentText.setTextColor(Color.WHITE);
            readText.setTextColor(Color.WHITE);
            Drawable drawable2 = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_white_black_24dp, null);
            drawable2.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable2);
            Drawable overFlowIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_more_vert_black_24dp,null);
            overFlowIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            toolbar.setOverflowIcon(overFlowIcon);
        }


        RecyclerView recyclerView = findViewById(R.id.myList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerDecoration itemDecoration = new DividerDecoration(this);
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new SectionsAdapter(sections, new SectionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        try {
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
        }catch (Exception e){}
    }

    protected void resetProgress(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.progress_action_reset))
                .setMessage(getString(R.string.progress_action_reset_msg))
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // drop all saved reading progress and reload the screen
                                Set<String> keys = preferences.getAll().keySet();
                                for(String key: keys){
                                    if(key.contains("read_") || key.contains("readtotal_")){
                                        editor.remove(key);
                                    }
                                }
                                // commit writes synchronously, so the restarted screen reads the
                                // cleared values, and dataChanged asks the Android backup service
                                // to schedule a backup.
                                editor.commit();
                                backupManager.dataChanged();
                                // Finishing and relaunching with the same intent rebuilds the list
                                // and totals from the cleared preferences.
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);

                            }
                        }).setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

    protected void openCertificate(){
        // At 70 percent or below, the user is asked first. There, Yes opens the full certificate
        // only above 99 percent and the example otherwise. Above 70 percent, the full certificate
        // opens directly, and the "tipo" extra tells CertificadoActivity which one to show.
        if(percent <= 70) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.certificado))
                    .setMessage(getString(R.string.certificado_msg))
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    if (percent > 99) {
                                        Intent intent = new Intent(ProgressActivity.this, CertificadoActivity.class);
                                        intent.putExtra("tipo", true);
                                        ProgressActivity.this.startActivity(intent);
                                    }else{
                                        Intent intent = new Intent(ProgressActivity.this, CertificadoActivity.class);
                                        intent.putExtra("tipo", false);
                                        ProgressActivity.this.startActivity(intent);
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }else{
            Intent intent = new Intent(this, CertificadoActivity.class);
            intent.putExtra("tipo", true);
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        backupManager = new BackupManager(context);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        editor = preferences.edit();
        mode = preferences.getInt("modo", 0);
        // The saved Bible version, falling back to the versaob string resource, decides which book
        // names AppUtils returns.
        version = preferences.getString("versaob", this.getString(R.string.versaob));
        bookNames = AppUtils.getBookNames(version, context);
        // Allocated here because setupList writes into it and depends on its length matching
        // bookNames.
        order = new Integer[bookNames.length];
        sortOrder = preferences.getInt("sort", 0);
        noAds = preferences.getBoolean("compra_noads", false);
        if (mode >= 1) {
            // The theme is applied before setContentView so the inflated layout uses it.
            setTheme(AppUtils.themeForMode( mode, false));
        }
        setContentView(R.layout.activity_progress);

        setTitle(" ");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.hide();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        final CollapsingToolbarLayout c = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);

        AppBarLayout mAppBarLayout = findViewById(R.id.app_bar);
        final String title = getString(R.string.menu_progress);

        // show the title only while the app bar is fully collapsed
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // titleShown keeps the title from being reset on every offset change, and -1 marks the
            // scroll range as not yet read.
            boolean titleShown = false;
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset goes from 0 when expanded to minus the total scroll range when
                // fully collapsed; with a range of 400, an offset of -400 sums to 0 and shows the
                // title.
                if (totalScrollRange + verticalOffset == 0) {
                    c.setTitle(title);
                    titleShown = true;
                } else if (titleShown) {
                    c.setTitle(" ");
                    titleShown = false;
                }
            }
        });

        if (mode > 0) {
            c.setCollapsedTitleTextColor(Color.WHITE);
        }

        // setupList uses preferences, bookNames, order, sortOrder and mode set above, and sets the
        // percent that onResume animates.
        setupList(toolbar);

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        if(!noAds) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only after an ad has actually loaded.
                    adContainer.setBackgroundColor(0xFF000000);
                }
            });
            // The request comes from the first global layout callback, and loadAdOnce ignores the
            // later ones.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            loadAdOnce();
                        }
                    });
        }

        Button trip = (Button) findViewById(R.id.certificado);
        trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCertificate();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_progress, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView stays null when the no-ads flag is set, which is why onPause, onResume and
        // onDestroy check it.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Reset first asks for confirmation and then restarts the activity.
            case R.id.item_progress_reset:
                resetProgress();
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
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        ProgressBar mProgressBar=(ProgressBar)findViewById(R.id.progressBar_name);
        // Animates the bar from 0 up to the overall percent over 2000 milliseconds each time the
        // activity resumes.
        ProgressBarAnimation anim = new ProgressBarAnimation(mProgressBar, 0, percent);
        anim.setDuration(2000);
        mProgressBar.startAnimation(anim);

    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
