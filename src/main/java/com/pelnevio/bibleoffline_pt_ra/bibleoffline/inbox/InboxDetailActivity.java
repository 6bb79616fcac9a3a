/*
 * Shows one inbox message, filling the title view, the screen title and the body from the intent's
 * "titulo" and "conteudo" extras, and turns the "tipo" extra into an optional shortcut to another
 * screen. When isKnownType accepts that key, a button and a surrounding layout both call openItem,
 * which maps the key to an activity launch. The "Options" preferences decide three things: the
 * theme ("modo"), whether a banner is shown ("compra_noads") and which main screen variant some
 * shortcuts open ("escolheumenu"). The banner is built in onCreate, requested once after the first
 * layout pass, and paused, resumed and destroyed with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.MainIgrejasActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.PlanosNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas.TemasMainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.bible.ui.AppUtils;

public class InboxDetailActivity extends AppCompatActivity {

    /**
     * Starts as "detail" in onCreate and is then replaced by the intent's "tipo" extra; openItem
     * switches on it, so it must be set before either click listener can fire.
     */
    String type;
    Integer mode;
    Boolean noAds;

    private SharedPreferences preferences;

    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Guards requestAdOnce so that repeated layout passes load the banner a single time.
     */
    private Boolean adRequested = false;

    /**
     * Converts the screen width from pixels to density-independent pixels and asks for an anchored
     * adaptive banner of that width, e.g. 1080 px at density 2.625 gives 411.4, truncated by the
     * cast to 411 dp.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        float density = dm.density;
        float adWidthPx = dm.widthPixels;

        int adWidth = (int) (adWidthPx / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs on every global layout pass of the ad container; the first call flips adRequested and
     * loads, and later calls return at once because the listener is never removed.
     */
    private void requestAdOnce() {
        if (adRequested) return;
        adRequested = true;
        loadAd();
    }

    /**
     * Unit id and size are set before loadAd, since the AdView needs both before a request; adView
     * must already exist, which onCreate ensures only when ads are enabled.
     */
    private void loadAd() {
        AdSize adSize = computeAdSize();

        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(
                adSize
        );

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    /**
     * Accepts exactly the keys that openItem handles, so both lists must be changed together or a
     * visible button would do nothing. A null type throws NullPointerException, as switching on a
     * null String does.
     */
    protected boolean isKnownType(String type) {
        switch (type) {
            case "land":
            case "busca":
            case "mapa":
            case "lang":
            case "planos":
            case "options":
            case "temas":
            case "dicionario":
            case "geochurch":
            case "devocional":
            case "nivlivebuy":
            case "hinario":
            case "games":
            case "bookmark":
                return true;
            default:
                return false;
        }
    }

    /**
     * Launches the screen for the current type; any key outside the handled set only logs.
     */
    protected void openItem() {
        Log.v("detail", type);
        // Defaults to 1, which selects the drawer variant of the main screen for the shortcut keys
        // below.
        Integer escolheu = (preferences.getInt("escolheumenu", 1));
        switch (type) {
            case "land":
                startActivity(new Intent(this, SubApostolicaActivity.class));
                break;
            case "busca":
                startActivity(new Intent(this, NewBuscaActivity.class));
                break;
            // The mapa, nivlivebuy, hinario, bookmark and dicionario keys share one pattern: open
            // the main screen (the drawer variant when escolheu is 1, otherwise the plain one),
            // clear activities above it if it is already on the stack, and pass the key as
            // "classw".
            case "mapa":
                Intent intentmap;
                intentmap = new Intent(this, YourAppMainActivity.class);
                if (escolheu == 1) {
                    intentmap = new Intent(this, YourAppMainActivityDrawer.class);
                }
                intentmap.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentmap.putExtra("classw", "mapa");
                startActivity(intentmap);
                break;
            case "lang":
                startActivity(new Intent(this, LangNewActivity.class));
                break;
            case "devocional":
                startActivity(new Intent(this, DevocionaisActivity.class));
                break;
            case "planos":
                Log.v("detail", "entrei planos");
                startActivity(new Intent(this, PlanosNewActivity.class));
                break;
            // Opens the settings screen directly on its general preferences fragment, with the
            // header list hidden.
            case "options":
                Intent intent3 = new Intent(this, SettingsActivity.class);
                intent3.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        SettingsActivity.GeneralPreferenceFragment.class.getName());
                intent3.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                startActivity(intent3);
                break;
            case "nivlivebuy":
                Intent intenttt;
                intenttt = new Intent(this, YourAppMainActivity.class);
                if (escolheu == 1) {
                    intenttt = new Intent(this, YourAppMainActivityDrawer.class);
                }
                intenttt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intenttt.putExtra("classw", "nivlivebuy");
                startActivity(intenttt);
                break;
            case "geochurch":
                startActivity(new Intent(this, MainIgrejasActivity.class));
                break;
            case "hinario":
                Intent intentt;
                intentt = new Intent(this, YourAppMainActivity.class);
                if (escolheu == 1) {
                    intentt = new Intent(this, YourAppMainActivityDrawer.class);
                }
                intentt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentt.putExtra("classw", "hinario");
                startActivity(intentt);
                break;
            case "games":
                startActivity(new Intent(this, GameMainActivity.class));
                break;
            case "bookmark":
                Intent intenttttt;
                intenttttt = new Intent(this, YourAppMainActivity.class);
                if (escolheu == 1) {
                    intenttttt = new Intent(this, YourAppMainActivityDrawer.class);
                }
                intenttttt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intenttttt.putExtra("classw", "bookmark");
                startActivity(intenttttt);
                break;
            case "dicionario":
                Intent intenttt2;
                intenttt2 = new Intent(this, YourAppMainActivity.class);
                if (escolheu == 1) {
                    intenttt2 = new Intent(this, YourAppMainActivityDrawer.class);
                }
                intenttt2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intenttt2.putExtra("classw", "dicionario");
                startActivity(intenttt2);
                break;
            case "temas":
                startActivity(new Intent(this, TemasMainActivity.class));
                break;
            default:
                Log.v("detail", "nao vou fazer nada");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager mm = new BackupManager(this);

        preferences = this.getSharedPreferences("Options", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        mode = preferences.getInt("modo", 0);

        String theme = preferences.getString("versaob", getString(R.string.versaob));
        noAds = preferences.getBoolean("compra_noads", false);
        // setTheme runs before setContentView so the inflated layout uses the chosen theme; mode 0
        // keeps the default theme.
        if (mode >= 1) {
            setTheme(AppUtils.themeFor(mode, Boolean.TRUE));
        }
        setContentView(R.layout.activity_inbox_detail);

        adContainer = findViewById(R.id.ad_view_container);

        TextView titulo = findViewById(R.id.titulo);
        TextView conteudo = findViewById(R.id.conteudo);

        // Placeholder that is overwritten below whenever an intent is present.
        type = "detail";

        if (getIntent() != null) {

            titulo.setText(getIntent().getStringExtra("titulo"));
            conteudo.setText(getIntent().getStringExtra("conteudo"));
            setTitle(getIntent().getStringExtra("titulo"));
            type = getIntent().getStringExtra("tipo");
            // Only known keys reveal the button and make the row clickable; for other keys no
            // click listener is installed.
            if (isKnownType(type)) {
                Button button = findViewById(R.id.buttonClick);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openItem();
                    }
                });
                LinearLayout linearLayout = findViewById(R.id.linearClick);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openItem();
                    }
                });
            }
        }
        // With the no-ads flag set, adView stays null, which the lifecycle methods below check
        // for.
        if (!noAds) {
            adView = new AdView(this);

            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once a banner has actually loaded.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // The banner is requested once the container has been laid out.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    this::requestAdOnce
            );
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources only when one was created.
        if (adView != null) {
            adView.destroy();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner with the activity so it does not keep refreshing while hidden;
        // onResume restarts it.
        if (adView != null) adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
}
