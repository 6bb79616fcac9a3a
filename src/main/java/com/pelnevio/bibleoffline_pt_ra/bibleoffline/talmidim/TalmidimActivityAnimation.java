/*
 * Shows a reading plan as swipeable day tabs, with an optional banner ad, a cover image and a
 * button that logs an analytics event and opens an external purchase link. onCreate reads the
 * saved options and computes today's zero-based day of the year. It then builds the tabs, whose
 * pages arrive later from a realtime database listener that adds one page per day and jumps to
 * today. The banner is set up only when the no-ads purchase flag is false, and it loads once after
 * the first layout pass. The pause, resume and destroy callbacks are forwarded to the ad view
 * whenever it exists.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import app.bible.ui.AppUtils;
import app.bible.ui.TabPagerAdapter;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import plans.PlanFragments;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The selected tab, day index and progress bar are shared between onCreate and the asynchronous
 * database callback in loadPages.
 */
public class TalmidimActivityAnimation extends AppCompatActivity {
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    String version;
    int dayOfYear;
    int selectedTab;
    Boolean noAds;
    private SharedPreferences prefs;
    Integer mode;
    ProgressBar progressBar;
    private DatabaseReference database;
    private FirebaseAnalytics analytics;
    private Boolean adLoaded = false;
    private FrameLayout adContainer;
    private AdView adView;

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
     * Must run after setupTabs, because it uses the support action bar that setupTabs installs
     * from the toolbar.
     */
    private void configureWindow() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CoordinatorLayout rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
        SharedPreferences settings = getSharedPreferences("pref", 0);
        float textSize = settings.getFloat("tamanhotexto", 18);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbar.setTitle(".");
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // Clearing the translucent flag and enabling system bar backgrounds lets the window paint
        // its own status bar colour; this API exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * loadPages is called before the TabLayout is looked up, but its callback uses tabLayout only
     * later, when data arrives.
     */
    private void setupTabs() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        viewPager = (ViewPager) findViewById(R.id.tabanim_viewpager);
        loadPages(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabanim_tabs);
        // Tabs are linked here to the still-empty adapter, and linked again in the database
        // callback once pages exist.
        tabLayout.setupWithViewPager(viewPager);
        setSupportActionBar(toolbar);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the position is recorded; the other two callbacks do nothing.
                selectedTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Load the banner ad.
     */
    private void loadBannerOnce() {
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

    /**
     * Starts with an empty adapter; pages are added only when the "talmidim/total" value arrives
     * from the database.
     */
    private void loadPages(final ViewPager page) {
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        page.setAdapter(adapter);

        database = FirebaseDatabase.getInstance("https://database.example/").getReference();
        //verificar número de dias
        database.child("talmidim").child("total").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //total de dias.
                Integer total = dataSnapshot.getValue(Integer.class);
                // A missing total returns early and leaves the progress bar showing.
                if (total == null) return;
                // Days are numbered from 1 to total, and each title is zero-padded to two digits:
                // 7 becomes "07" and 123 stays "123".
                for (int i = 1; i <= total; i++) {
                    Log.v("Entrei ", "" + String.format(Locale.ENGLISH, "%02d", i));
                    adapter.addFragment(PlanFragments.newInstance(version, i), String.format(Locale.ENGLISH, "%02d", i));
                }
                adapter.notifyDataSetChanged();
                tabLayout.setupWithViewPager(page);
                try {
                    // dayOfYear was computed in onCreate before this listener was registered, so
                    // it is set by the time data arrives. Any exception here is swallowed before
                    // the progress bar is hidden.
                    page.setCurrentItem(dayOfYear);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {

                }

            }
        });

    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode = prefs.getInt("modo", 0);
        // The theme must be set before setContentView inflates the layout; a mode of 0 keeps the
        // default theme.
        int notification = prefs.getInt("pushplanoF", 0);
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, false));
        }
        setContentView(R.layout.talmidimaanimation);
        adContainer = findViewById(R.id.ad_view_container);
        // With the no-ads flag set, adView stays null, and every lifecycle method checks for that.
        if (!noAds) {
            // Create an ad.

            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container is painted black only once an ad has actually loaded.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // Delay loading the ad until the ad container has finished layout.
            // This allows us to request the largest ad size that will fit in the ad
            // container.
            TalmidimActivityAnimation act = this;
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> act.loadBannerOnce());
        }
        // Assigned before setupTabs, so the database callbacks can hide it.
        progressBar = (ProgressBar) findViewById(R.id.progressBart);
        progressBar.setVisibility(View.VISIBLE);


        analytics = FirebaseAnalytics.getInstance(this);

        Intent i = getIntent();

        final Date today = new Date(System.currentTimeMillis());

        // The "D" pattern yields the day of the year starting at 1; for example, Feb 1 gives "32",
        // which becomes index 31.
        SimpleDateFormat sdf = new SimpleDateFormat("D");
        dayOfYear = Integer.valueOf(sdf.format(today));
        dayOfYear--;
        Log.v("Talmidim", "" + dayOfYear);
        // The last day of a leap year gives 366, which the decrement turns into 365; it is clamped
        // to 364, the last of 365 zero-based tabs.
        if (dayOfYear >= 365) {
            dayOfYear = 364;
        }
        setupTabs();
        configureWindow();
        ImageView baixartalmidimbtn = (ImageView) findViewById(R.id.talmidimimg);
        String url = AppUtils.getBaseUrl();
        // Both Picasso callbacks are empty, so a failed load simply leaves the image view
        // unchanged.
        Picasso.get().load(url + "/res/drawable/planos/talmidim.jpg").into(baixartalmidimbtn, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception ex) {
            }
        });
        Button comprartalmidimbtn = (Button) findViewById(R.id.compradevocional);
        comprartalmidimbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The click is logged under a fixed item id before the external link is opened.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "edrene");
                analytics.logEvent("clickBuyPlano", bundle);
                AppUtils.openLink(TalmidimActivityAnimation.this, "https://www.amazon.com.br/gp/product/8573258306/ref=as_li_qf_asin_il_tl?ie=UTF8&tag=AFFILIATE_TAG&creative=9325&linkCode=as2&creativeASIN=8573258306&linkId=LINK_ID", "Talmidim");
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_meusplanos, menu);
        // mutate gives each icon its own drawable state, so the white tint does not spread to
        // other users of the same drawable.
        if (AppUtils.isDarkMode(mode)) {
            for (int i = 0; i < menu.size(); i++) {
                final Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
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
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        final int id = item.getItemId();
        switch (id) {
            case R.id.item_meusplanos:
                // Shows a static attribution dialog whose OK button only dismisses it; afterwards
                // the switch breaks and falls through to the superclass handler.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(TalmidimActivityAnimation.this);
                builder1.setTitle(getString(R.string.talmidim));
                builder1.setMessage("Copyright © 2012 por Ed René Kivitz\n" +
                        "Publicado por Editora Mundo Cristão.\n" +
                        "Todos os direitos reservados em língua portuguesa.\n" +
                        "Usado com permissão.");
                builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface arg0, final int arg1) {
                    }
                }).show();
                break;
            // The toolbar's up arrow behaves like the back button.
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
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
