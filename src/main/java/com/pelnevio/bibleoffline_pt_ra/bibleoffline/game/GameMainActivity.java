/*
 * Builds the quiz home screen. It shows a list of themes for the device language, each merged with
 * the signed-in user's saved points and last answered question, and the user's overall points
 * animated in the header. onCreate applies the theme, toolbar, profile image and list layout, then
 * calls loadThemes. Each per-theme progress callback calls loadUserScore, which copies the overall
 * total onto every theme. The themes list and adapter are shared by these callbacks and are
 * rebuilt whenever the theme data changes. Unless the no-ads flag is set, an adaptive banner is
 * requested after layout, and the ad view follows the activity's pause, resume and destroy. The
 * menu opens GameRankingActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import android.animation.ValueAnimator;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;
import app.bible.ui.CircleTransform;
import app.model.GameTheme;
import app.model.Score;

import adapters.ThemeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class GameMainActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    RecyclerView cardList;
    FirebaseUser user;
    TextView points;
    ImageView profileImage;
    private DatabaseReference database;
    /**
     * Read once in onCreate from "compra_noads". When true, no AdView is created and mAdView stays
     * null.
     */
    Boolean noAds;
    Integer themeMode;
    private AdView mAdView;
    /**
     * Replaced with a new list on each themes snapshot. Per-theme callbacks find their entry by
     * searching this list for a matching id.
     */
    private List<GameTheme> themes;
    private ThemeAdapter adapter;
    ProgressBar progressBar;
    private FrameLayout adContainerView;
    /**
     * Set before the first request, so that repeated layout callbacks trigger at most one ad load.
     */
    private Boolean adRequested = false;

    /**
     * Runs the same counting animation as on the final screen: the value goes from start to end
     * over duration milliseconds, followed by the tab_jogos_result label.
     */
    private void animateScore(int start, int end, TextView text, int duration) {
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                text.setText(String.format("%s %s", animation.getAnimatedValue().toString(), getString(R.string.tab_jogos_result)));
            }
        });
        animator.start();
    }

    /**
     * Registers a persistent listener on the user's node under jogos/users. Every call adds
     * another listener, and each change to the node repeats the update below.
     */
    private void loadUserScore() {
        database.child("jogos").child("users").child(user.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Score score = dataSnapshot.getValue(Score.class);
                if (score != null) {
                    // Copies the overall total into pontuacaopT on every theme, so each card can
                    // show it next to its own pontuacaop.
                    for (int i = 0; i < themes.size(); i++) {
                        themes.get(i).pontuacaopT = score.pontuacaop;
                    }
                }

                adapter.notifyDataSetChanged();
                // Animates the header from 0 to the stored total over 500 ms. When the node has no
                // "pontuacaop" child, it animates 0 to 0 so the label still appears.
                if (dataSnapshot.hasChild("pontuacaop")) {
                    animateScore(0, (int) score.pontuacaop, points, 500);
                } else {
                    animateScore(0, 0, points, 500);
                }
            }
        });
    }

    /**
     * The adaptive banner API takes a width in dp, so the screen width in pixels is divided by
     * density. For example, 1080 px at density 2.625 gives 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        int adWidth = (int) (outMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Global layout listeners fire on every layout pass. The flag makes only the first pass reach
     * loadAd.
     */
    private void loadAdOnce() {
        if (!adRequested) {
            adRequested = true;
            loadAd();
        }
    }

    /**
     * Needs mAdView, which exists only when ads are enabled. The unit id and size are set before
     * loadAd, as the ad view requires.
     */
    private void loadAd() {
        AdSize adSize = getAdSize();
        mAdView.setAdUnitId(getString(R.string.banner_versoes));
        mAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Starts from the account's photo URI. Any provider entry whose id contains "facebook.com"
     * replaces it, unless the current URI contains a fixed marker string, and later entries
     * override earlier ones. Picasso loads the result with a circle crop. On failure, the view
     * falls back to a vector account icon. Nothing is loaded when no user is signed in or the
     * final URI is null.
     */
    private void loadProfileImage() {
        if (user != null) {
            Uri uri = user.getPhotoUrl();
            user.getDisplayName();
            user.getEmail();
            Log.v("gamesmain", "" + user.getEmail() + " " + user.getDisplayName() + " " + user.getProviderId());
            for (UserInfo profile : user.getProviderData()) {
                Log.v("gamesmain", "" + profile.getEmail() + " " + profile.getDisplayName() + " " + user.getProviderId());
                if (profile.getProviderId().contains("facebook.com") && !uri.toString().contains("your-app-id.appspot.com")) {
                    uri = profile.getPhotoUrl();
                }
            }
            if (uri != null) {
                Picasso.get().load(uri).transform(new CircleTransform()).into(profileImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.v("gamesmain", "Carreguei a imagem ");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.v("gamesmain", "Deu pau na imagem");
                        Drawable drawableFromResource = VectorDrawableCompat.create(getResources(), R.drawable.ic_account_circle_black_24dp, getTheme());
                        profileImage.setImageDrawable(drawableFromResource);
                    }
                });
            }
        }
    }

    /**
     * Maps the device language to one of three theme sets: "pt" and "es" keep their own, and
     * anything else uses "en", so a French device reads the English themes.
     */
    public void loadThemes() {
        //load main themes
        String deviceLanguage = Locale.getDefault().getLanguage();
        String defaultLanguage = "en";
        if (deviceLanguage.contentEquals("pt")) {
            defaultLanguage = "pt";
        } else if (deviceLanguage.contentEquals("es")) {
            defaultLanguage = "es";
        }

        // The listener stays registered, so any later change under this node rebuilds the list and
        // the adapter. A cancelled read only hides the progress bar.
        database.child("jogos").child("temas").child(defaultLanguage).addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError de) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.v("Entrei", "3");
                try {
                    themes = new ArrayList<>();

                    // Each child becomes a GameTheme and also gets its own listener on the user's
                    // progress node with the same key.
                    for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                        Log.v("Entrei", childDataSnapshot.getKey());
                        final GameTheme theme = childDataSnapshot.getValue(GameTheme.class);
                        themes.add(theme);

                        database.child("jogos").child("users").child(user.getUid()).child(childDataSnapshot.getKey()).addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError de) {
                            }

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                //Load the theme to add the old points and last question id
                                int temaindex = -1;
                                for (int i = 0; i < themes.size(); i++) {
                                    if (themes.get(i).id.contentEquals(dataSnapshot.getKey())) {
                                        temaindex = i;
                                    }
                                }
                                // "000" stands for "no answers yet". Otherwise lastq becomes the
                                // key iterated last under "respostas".
                                String lastq = "000";
                                for (DataSnapshot dados : dataSnapshot.getChildren()) {
                                    // The try catches a failed double conversion. It also catches
                                    // the out-of-range get when temaindex is -1, so a missing
                                    // theme leaves its points unchanged instead of ending the
                                    // loop.
                                    try {
                                        if (dados.getKey().contentEquals("pontuacaop")) {
                                            themes.get(temaindex).pontuacaop = dados.getValue(double.class);
                                        }
                                    } catch (Exception ex) {

                                    }

                                    if (dados.getKey().contentEquals("respostas")) {
                                        for (DataSnapshot respostas : dados.getChildren()) {
                                            Log.v("Entrei 1", respostas.getKey());
                                            lastq = respostas.getKey();
                                        }
                                    }
                                }
                                // The last-question marker is written only when a matching theme
                                // was found.
                                if (temaindex >= 0) {
                                    themes.get(temaindex).perguntalast = lastq;
                                }

                                // Refreshes the cards with the merged progress, then registers a
                                // score listener again, which overwrites every theme's pontuacaopT
                                // with the overall total.
                                adapter.notifyDataSetChanged();
                                loadUserScore();
                            }

                        });
                    }
                    // A fresh adapter is built over the new list after all per-theme listeners are
                    // registered. The progress bar is hidden once the list is attached.
                    adapter = new ThemeAdapter(themes, GameMainActivity.this);
                    cardList.setAdapter(adapter);

                    progressBar.setVisibility(View.GONE);

                } catch (Exception e) {

                }
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BackupManager(this);
        preferences = getSharedPreferences("Options", 0);
        preferences.edit(); //iniciar preferencia
        themeMode = preferences.getInt("modo", 0);
        preferences.getString("versaob", getString(R.string.versaob));
        noAds = preferences.getBoolean("compra_noads", false);

        if (themeMode >= 1) {
            // The false argument is the only difference from the theme call on the final and
            // ranking screens, which pass true.
            setTheme(AppUtils.getThemeStyle(themeMode, false));
        }
        setContentView(R.layout.activity_game_main);

        adContainerView = findViewById(R.id.ad_view_container);
        this.setTitle(" ");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        user = FirebaseAuth.getInstance().getCurrentUser();

        profileImage = findViewById(R.id.image_profile);
        points = findViewById(R.id.pontuacao);

        // Any exception while reading the profile is swallowed, so the rest of the screen still
        // builds.
        try {
            loadProfileImage();
        } catch (Exception e) {
        }
        final CollapsingToolbarLayout ctl = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Shows the title only when the bar is fully collapsed, that is when offset plus range is
        // 0 (for example, a range of 400 and an offset of -400). isShow ensures the title is
        // cleared once on the way back instead of on every scroll step.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first callback, when the layout is measured, and
                // cached afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    ctl.setTitle(getString(R.string.game_menu));
                    if (AppUtils.isDarkTheme(themeMode)) {
                        ctl.setCollapsedTitleTextColor(Color.WHITE);
                    }
                    isShow = true;
                } else if (isShow) {
                    ctl.setTitle(" ");
                    isShow = false;
                }
            }
        });

        // Get the Database and define the child to listen for changes
        database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference();

        //card list
        cardList = (RecyclerView) findViewById(R.id.cardList);
        // GridLayoutManager extends LinearLayoutManager, so one variable can hold the one-column
        // portrait grid or the two-column landscape grid.
        cardList.setHasFixedSize(true); //fix size
        LinearLayoutManager llm = new GridLayoutManager(this, 1);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Two columns in landscape
            llm = new GridLayoutManager(this, 2);
        }
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        cardList.setLayoutManager(llm);

        //set adapter
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Stays visible until the themes snapshot arrives or the read is cancelled.
        progressBar.setVisibility(View.VISIBLE);
        loadThemes();

        LinearLayout patrocinio = (LinearLayout) findViewById(R.id.patrocinio);
        patrocinio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openUrl(GameMainActivity.this, "https://sponsor.example/regras-do-sorteio/", "Regulamento");
            }
        });

        // The remote-config flag decides whether the sponsor banner shows. INVISIBLE keeps its
        // space in the layout, unlike GONE.
        Boolean sorteio = FirebaseRemoteConfig.getInstance().getBoolean("jogos_sorteio_ativo");
        if (sorteio) {
            patrocinio.setVisibility(View.VISIBLE);
        } else {
            patrocinio.setVisibility(View.INVISIBLE);
        }

        // mAdView is created only in this branch. The null checks in onPause, onResume and
        // onDestroy depend on this.
        if (!noAds) {
            mAdView = new AdView(this);
            adContainerView.addView(mAdView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only after an ad has actually loaded.
                    adContainerView.setBackgroundColor(Color.BLACK);
                }
            });
            // Delays the first ad request until the container has been laid out. loadAdOnce
            // ignores every later layout pass.
            adContainerView
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            () -> loadAdOnce());
        }
        //theme variations
        if (AppUtils.isDarkTheme(themeMode)) {
            points.setTextColor(Color.WHITE);
            final Drawable upArrow = toolbar.getNavigationIcon();
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            final Drawable upArrow2 = toolbar.getOverflowIcon();
            upArrow2.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the ranking menu.
        getMenuInflater().inflate(R.menu.menu_ranking, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.item_ranking) {
            Intent intent = new Intent(GameMainActivity.this, GameRankingActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public static final String GAMEDBURL = "https://your-project-id.firebaseio.com/";
}
