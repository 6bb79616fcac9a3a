/*
 * Shows one reading plan as a row of day tabs under a collapsing header, and keeps the plan's
 * progress in the "Options" preferences under keys that start with the plan key. onCreate reads
 * the start date, or stores today on first opening, and picks the header's row in the shared plan
 * arrays. It then builds the tabs and the header, in that order, and preselects the tab for today.
 * The floating button opens a reader screen for the selected day. The menu switches a daily
 * reminder alarm on or off, erases or removes the plan's keys, shares a capture of the header, or
 * opens plan info. A banner ad is requested once, after the first layout, unless the no-ads flag
 * is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;
import app.bible.ui.CardItem;
import app.bible.ui.TabPagerAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import fragments.PlanDayFragment;

/**
 * The start date, daysElapsed and selectedIndex must be set before setupTabs and setupHeader run,
 * because both read them.
 */
public class PlanosApoActivityAnimation extends AppCompatActivity {

    /**
     * Used three ways: as the prefix of its preference keys ("<planKey>_date"), as the name of the
     * plan's array resource, and, through its hashCode, as the alarm's request code.
     */
    String                      planKey;
    String                      planTitle;
    String                      planImage;

    /**
     * Whole days from the start date to today. setupTabs caps it at the last tab index.
     */
    int                         daysElapsed;
    /**
     * Zero-based index of the selected day tab. It starts at the capped daysElapsed, follows each
     * tab selection, and is sent to the reader as PLANO_TAB.
     */
    int                         tabPosition;
    /**
     * 1 means the reminder is wanted. It is read from "pushplanoF".
     */
    int                         pushEnabled;
    /**
     * Filled in setupHeader from the shared title and description arrays. descriptionsCopy gets
     * the same strings as descriptions.
     */
    String[]                    titles;
    String[]                    descriptions;
    String[]                    descriptionsCopy;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    ViewPager                   viewPager;
    TabLayout                   tabLayout;

    Toolbar toolbar;
    AppBarLayout appBar;
    CollapsingToolbarLayout     collapsingToolbar;
    CoordinatorLayout rootLayout;
    FloatingActionButton        fab;


    /**
     * Row of planKey in apo_string_cod. It selects the title, photo, gradient and icon from the
     * parallel arrays of setupHeader.
     */
    int selectedIndex;
    Date startDate;
    /**
     * Theme mode from "modo". A value of 0 keeps the theme set for the activity.
     */
    Integer mode;
    Boolean noAds;

    String logTag               = "Cliquei 4 : ";

    private FrameLayout adContainer;
    private AdView adView;
    /**
     * The global layout listener fires on every layout pass, so this flag limits the request to
     * the first pass.
     */
    private Boolean     adRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);

        prefs                   = getSharedPreferences("Options", 0);
        prefsEditor             = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        mode                    = prefs.getInt("modo", 0);
        pushEnabled             = prefs.getInt("pushplanoF", 0);

        // setTheme has to run before setContentView, or the views would be inflated with the old
        // theme.
        if (mode >= 1) {
            setTheme(AppUtils.getThemeForMode(mode, false));
        }

        setContentView(R.layout.reflexaotextoanimation);

        adContainer = findViewById(R.id.ad_view_container);

        Intent intent = getIntent();
        planKey         = intent.getStringExtra("bibleoffline.newplano.PLANO");
        planTitle       = intent.getStringExtra("bibleoffline.newplano.PLANO_TITULO");
        planImage = intent.getStringExtra("bibleoffline.newplano.PLANO_IMAGE");

        Date hoje       = new Date(System.currentTimeMillis());

        // The default is the exact current millis, so an absent key comes back equal to hoje. That
        // equality is what the test below relies on.
        long longtime   = prefs.getLong(planKey + "_date", hoje.getTime());

        // First opening of this plan: remember today as its start date
        if (longtime == hoje.getTime()) {

            prefsEditor.putLong(planKey + "_date", hoje.getTime());
            prefsEditor.commit();

            // The reminder is scheduled only on this first opening, and only when the user has
            // reminders on.
            if (pushEnabled == 1) {
                scheduleNotification(planKey,planTitle, planImage,true);
            }
        }

        startDate           = new Date(longtime);
        Date startDateClean = AppUtils.clearTime(startDate);
        Date hojeClean      = AppUtils.clearTime(hoje);

        // If the plan was opened after its last day, setupTabs will still land on the final tab.
        daysElapsed         = AppUtils.daysBetween(startDateClean, hojeClean);

        Resources resources = this.getResources();

        // Looks up an array resource named exactly like planKey. The key must name an existing
        // array, because obtainTypedArray throws Resources.NotFoundException for id 0.
        int planArrayId     = getResources().getIdentifier(planKey, "array", getPackageName());
        TypedArray planArray = resources.obtainTypedArray(planArrayId);

        TypedArray code = resources.obtainTypedArray(R.array.apo_string_cod);
        selectedIndex   = 0;

        // The loop has no break, so with duplicate codes the last match wins. With no match
        // selectedIndex stays 0.
        for (int i = 0; i < code.length(); i++) {
            if (code.getString(i).contentEquals(planKey)) {
                selectedIndex = i;
            }
        }

        // setupTabs installs the toolbar as the support action bar, which setupHeader needs before
        // it calls getSupportActionBar.
        setupTabs(planArray);
        setupHeader();

        if (!noAds) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has actually loaded.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });

            // The listener stays registered after the first call. loadAdIfNeeded turns every later
            // call into a no-op.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::loadAdIfNeeded);
    }}

    @Override
    public void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
    };

    /**
     * Deletes the plan's keys, tells the backup service the data changed, then opens the main
     * screen with classw set to "newplanoapo".
     */
    private void removePlan() {
        Map<String,?> keys = prefs.getAll();

       for(Map.Entry<String,?> entry : keys.entrySet()){
           // Every key of the plan ("<planKey>_...") is dropped, including the "_date" start key.
           if (entry.getKey().startsWith(planKey + "_")) {prefsEditor.remove(entry.getKey());}
      }

        prefsEditor.commit();

        backupManager.dataChanged();
        // A value of 1, which is also the default, opens the drawer variant. Any other value opens
        // YourAppMainActivity.
        Integer WITCHMENU = prefs.getInt("escolheumenu", 1);

        Intent nPlano;

        nPlano = new Intent(this, YourAppMainActivity.class);
        if (WITCHMENU == 1) {
            nPlano = new Intent(this, YourAppMainActivityDrawer.class);
        }

        nPlano.putExtra("classw",  "newplanoapo");
        startActivity(nPlano);

    }

    /**
     * Converts the display width to dp for the adaptive banner. For example, 1080 px at density
     * 2.75 gives 392.7, which the int cast truncates to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        AdSize ad = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this,
                (int) (widthPixels / density)
        );

        return ad;
    }


    /**
     * Every branch sends the same three extras, with PLANO_TAB_VER always 0. Only the target
     * screen differs: DevPlanoTextoActivity or NewPlanoTexto.
     */
    private void openPlanReader() {

        if (AppUtils.isDevotionalPlan(planKey)){

            Intent openPlano;


            openPlano = new Intent(this, DevPlanoTextoActivity.class);
            openPlano.putExtra("bibleoffline.newplano.PLANO", planKey);
            openPlano.putExtra("bibleoffline.newplano.PLANO_TAB", tabPosition);
            openPlano.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
            openPlano.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(openPlano);
        } else {

            // For a first-day plan that is not on tab 0, the chain falls through to the weekly
            // check below.
            if (AppUtils.isDevotionalFirstDayPlan(planKey) && tabPosition == 0) {
                    Intent openPlano;


                    openPlano = new Intent(this, DevPlanoTextoActivity.class);
                    openPlano.putExtra("bibleoffline.newplano.PLANO", planKey);
                    openPlano.putExtra("bibleoffline.newplano.PLANO_TAB", tabPosition);
                    openPlano.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
                    openPlano.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(openPlano);
            } else   if (AppUtils.isDevotionalWeeklyPlan(planKey)) {


                // These are tabs 0, 7, ..., 84, that is days 1, 8, ..., 85. For a weekly plan, tab
                // 14 opens the devotional screen, while tab 15 or tab 91 opens NewPlanoTexto.
                if ( tabPosition == 0 || tabPosition == 7 || tabPosition == 14 || tabPosition == 21 || tabPosition == 28 || tabPosition == 35 || tabPosition == 42 || tabPosition == 49 || tabPosition == 56 || tabPosition == 63 || tabPosition == 70 || tabPosition == 77 || tabPosition == 84) {
                    Intent openPlano;


                    openPlano = new Intent(this, DevPlanoTextoActivity.class);
                    openPlano.putExtra("bibleoffline.newplano.PLANO", planKey);
                    openPlano.putExtra("bibleoffline.newplano.PLANO_TAB", tabPosition);
                    openPlano.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
                    openPlano.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(openPlano);
                } else {
                    Intent image;

                    image = new Intent(this, NewPlanoTexto.class);

                    image.putExtra("bibleoffline.newplano.PLANO", planKey);
                    image.putExtra("bibleoffline.newplano.PLANO_TAB", tabPosition);
                    image.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
                    image.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(image);

                }


            } else {


                Intent image;

                image = new Intent(this, NewPlanoTexto.class);

                image.putExtra("bibleoffline.newplano.PLANO", planKey);
                image.putExtra("bibleoffline.newplano.PLANO_TAB", tabPosition);
                image.putExtra("bibleoffline.newplano.PLANO_TAB_VER", 0);
                image.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(image);
            }}

    }

    private void setupHeader() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootLayout  = (CoordinatorLayout) findViewById(R.id.rootLayout);

        SharedPreferences settings = getSharedPreferences("pref", 0);
        float textSize = settings.getFloat("tamanhotexto", 18);

        Resources resources = this.getResources();

        TypedArray titulo =  resources.obtainTypedArray(R.array.apo_string_titulo);
        TypedArray descricao =  resources.obtainTypedArray(R.array.apo_string_descricao);

        // The loop runs over descricao's length, so titulo must be at least that long. Any
        // exception is caught and leaves the arrays partly filled.
        try{
            titles  = new String[titulo.length()];
            descriptions      = new String[descricao.length()];
            descriptionsCopy      = new String[descricao.length()];

            for (int i = 0; i < descricao.length(); i++) {

                CardItem cardItem = new CardItem();

                titles  [i]   = titulo.getString(i);
                descriptions[i]       = descricao.getString(i);
                descriptionsCopy[i]       = descricao.getString(i);
            }

        } catch (Exception d){

        }

        // These arrays are parallel to apo_string_cod. Each one needs an entry at selectedIndex.
        TypedArray iconsImage = resources.obtainTypedArray(R.array.apo_image_icon);
        TypedArray photosImage = resources.obtainTypedArray(R.array.apo_image_fundo);
        TypedArray degradeImage = resources.obtainTypedArray(R.array.apo_image_degrade);


        collapsingToolbar   = findViewById(R.id.collapsingToolbarLayout);

        collapsingToolbar.setTitle(titles[selectedIndex]);

        appBar = findViewById(R.id.appBarLayout);


        ImageView back = findViewById(R.id.imagemPrincipal);

        String urlFotos = AppUtils.getImageBaseUrl();

        // Loads "<base>/res/drawable/planos/<name>.jpg". The grey gradient shows while it loads
        // and stays if the load fails.
        Picasso.get()
                .load(urlFotos+"/res/drawable/planos/" + photosImage.getString(selectedIndex)+".jpg")
                .placeholder(R.drawable.degrade_bgrey)
                .error(R.drawable.degrade_bgrey)
                .into(back);


        ImageView de = findViewById(R.id.image_degrade);
        de.setImageDrawable(degradeImage.getDrawable(selectedIndex));

        // If the icon array has no resource at this row, 0 is passed as the resource id.
        VectorDrawableCompat icon = VectorDrawableCompat.create(resources, iconsImage.getResourceId(selectedIndex, 0), getTheme());
        ImageView mainicon = findViewById(R.id.image_icon);
        mainicon.setImageDrawable(icon);


        TextView tit = findViewById(R.id.string_titulo);
        tit.setText(titulo.getString(selectedIndex));

        TextView lonedit = findViewById(R.id.string_descricao);
        lonedit.setText(descricao.getString(selectedIndex));


        // Lets the window draw its own status bar background on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        Log.d(logTag , selectedIndex +" ");
        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


    }

    private void setupTabs(TypedArray tituloAll) {
        toolbar             = (Toolbar) findViewById(R.id.toolbar);

        viewPager           = (ViewPager) findViewById(R.id.tabanim_viewpager);
        setupViewPager(viewPager, tituloAll);

        tabLayout           = (TabLayout) findViewById(R.id.tabanim_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // For a 30-entry plan, limit is 29. daysElapsed 45 selects tab 29, while daysElapsed 3
        // selects tab 3 (day 4).
        int limit           = tituloAll.length()-1;

        if (daysElapsed > limit) {
            tabPosition     = limit;
        } else {
            tabPosition     = daysElapsed;
        }

        // Any exception from selecting the tab is ignored, so the pager keeps its first page.
        try {
            viewPager.setCurrentItem(tabPosition);
        } catch (Exception e){

        }

        // This must come before setupHeader, which uses the support action bar set here.
        setSupportActionBar(toolbar);

        fab                 = (FloatingActionButton) findViewById(R.id.floatingActionButton);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openPlanReader();
            }
        });

        // Keeps the button drawn above its siblings in the coordinator layout.
        fab.bringToFront();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Remembered so the floating button opens the day that is currently shown.
                tabPosition    = tab.getPosition();
                Log.v("Plano: ", "" + selectedIndex);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

        });


    }
    private void loadAdIfNeeded() {
        if (!adRequested) {
            adRequested = true;
            loadAd();
        }
    }

    /**
     * Uses the unit id from the banner_versoes string and the adaptive size from getAdSize.
     */
    private void loadAd() {
        AdSize adSize = getAdSize();
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Adds one PlanDayFragment per entry of the plan array, labelled "<day>\n<MMM dd>" with the
     * date startDate + i. For example, tab i=2 is labelled 3 and dated two days after the start.
     * The month abbreviation follows the default locale.
     */
    private void setupViewPager(ViewPager viewPager, TypedArray tituloAll) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
            int guia = 0;

            for (int i = 0; i < tituloAll.length(); i++) {
                guia                = i+1;
                Date dataGuia       = AppUtils.addDays(startDate, i);
                String dataF        = new SimpleDateFormat("MMM dd").format(dataGuia);

                adapter.addFragment(PlanDayFragment.newInstance(planKey,i), guia+"\n"+dataF);
            }

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reflexaotextoanimation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.deativa_not:
                // Cancels the alarm only. The pushplanoF preference is left as it is.
                scheduleNotification(planKey, planTitle, planImage,false);
                Snackbar.make(rootLayout, getString(R.string.options_section_plans)+ ": "+ getString(R.string.deativa_not), Snackbar.LENGTH_LONG).show();

                return true;
            case R.id.ativa_not:

                // Schedules the alarm and stores the flag twice: as a boolean in the default
                // preferences and as 1 in "Options". Both are committed before the backup service
                // is notified.
                scheduleNotification(planKey, planTitle, planImage,true);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

                editor.putBoolean("NEW_pushplanoF", true);
                prefsEditor.putInt("pushplanoF",1);
                editor.commit();
                prefsEditor.commit();

                backupManager.dataChanged();

                Snackbar.make(rootLayout, getString(R.string.options_section_plans)+ ": "+ getString(R.string.ativa_not), Snackbar.LENGTH_LONG).show();

                return true;

            case R.id.erasehistory:

                eraseHistory();
                return true;

            case R.id.removeplano:

                removePlan();
                return true;

            case R.id.share_plano:

                // This case breaks rather than returning true, so the call continues to
                // super.onOptionsItemSelected.
                new ShareTask().execute();

                break;

            case R.id.infoplan:

                Intent image;

                // Passes on the same three extras this screen received.
                image = new Intent(this, InfoAPOPlanoActivity.class);
                image.putExtra("bibleoffline.newplano.PLANO",  planKey);
                image.putExtra("bibleoffline.newplano.PLANO_TITULO",  planTitle);
                image.putExtra("bibleoffline.newplano.PLANO_IMAGE",  planImage);
                image.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(image);

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // adView stays null when no-ads is set, which is why each lifecycle hook checks it first.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Expands the header, shows a non-cancelable dialog, waits in the background, then dismisses
     * the dialog and shares. The pause sits between the expand and the capture, so the capture
     * happens after the expand has had time to run.
     */
    class ShareTask extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {

            //NOTE: You can call UI Element here.
            super.onPreExecute();
            appBar.setExpanded(true);
            dialog = new ProgressDialog(PlanosApoActivityAnimation.this);
            dialog.setMessage(getString(R.string.share_dialog));
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        // Call after onPreExecute method

        @Override
        protected String doInBackground(String... strings) {

            try {
                // The loop body runs once, for one second in total.
                for (int i = 0; i < 1; i++) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return "Done!";
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            dialog.dismiss();

            shareImage();

        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    private void eraseHistory() {

        Map<String,?> keys = prefs.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()){
            // This uses the same prefix match as removePlan. Dropping "_date" makes the
            // restarted activity treat the plan as newly opened: today becomes day 1, and with
            // pushplanoF at 1 the reminder is scheduled again.
            if (entry.getKey().startsWith(planKey + "_")) {prefsEditor.remove(entry.getKey());}
        }
        // commit writes synchronously, so the restarted instance reads the cleared keys. The same
        // intent is reused, so its plan extras carry over.
        prefsEditor.commit();
        finish();
        startActivity(getIntent());

    }

    /**
     * The first alarm fires 23 hours from now and then repeats every day. Scheduling and
     * cancelling build the same component and request code (not.hashCode()), so a later call with
     * status false matches the earlier PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of
     * an existing one.
     */
    protected void scheduleNotification(String not, String titPlano, String imgPlano,boolean status)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 23);

        Log.v("Plano Data: ", ""+calendar.getTime());

        Intent it;

        it = new Intent(getApplicationContext(), Notification_APOPlano_Receiver.class);
        // The receiver gets the same hash as the request code, under the extra notId.
        it.putExtra("notId",  not.hashCode());
        it.putExtra("titPlano",  titPlano);
        it.putExtra("imgPlano",  imgPlano);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), not.hashCode(), it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am             = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        if (status) {am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,pendingIntent);} else {
            am.cancel(pendingIntent);
        }
    }


    /**
     * Overwrites cache/images/image.png with the header capture and shares it through a content
     * URI. The authority string must match the app's FileProvider, and the chooser gets read
     * permission on the URI. Every exception is only printed, so a failed share shows nothing to
     * the user.
     */
    public void shareImage() {

        try{
            File imagePath          = new File(getCacheDir(), "images");
            imagePath.mkdirs();
            Log.v("CachePath", imagePath.toString());
            FileOutputStream fos    = new FileOutputStream(imagePath + "/image.png");
            Bitmap bm               = captureBitmap();
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Builds the same path that was just written, to get the file for the URI.
            File newFile            = new File(getCacheDir(), "images");
            File photoFile          = new File(newFile, "image.png");
            Uri myUri               = FileProvider.getUriForFile(getApplicationContext(), "com.pelnevio.bibleoffline_ko.provider", photoFile);

            if(myUri!=null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(myUri, getContentResolver().getType(myUri));
                intent.putExtra(Intent.EXTRA_STREAM, myUri);
                intent.putExtra(Intent.EXTRA_TEXT, "https://app-share.example");
                startActivity(Intent.createChooser(intent, getString(R.string.share_dialog)));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the collapsing toolbar layout, which is the header area. The copy is made while the
     * drawing cache is still on, and the cache is turned off right after.
     */
    public Bitmap captureBitmap(){
        View v                  = findViewById(R.id.collapsingToolbarLayout);
        v.setDrawingCacheEnabled(true);
        Bitmap b    = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        Log.v("Tamnho da Imagem:", b.getWidth()+" "+b.getHeight());
        return b;
    }
}
