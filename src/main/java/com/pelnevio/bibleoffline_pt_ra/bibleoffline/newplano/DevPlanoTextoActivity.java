/*
 * Shows one text step of a reading-plan day: either the item at position in a list passed through
 * the intent or, when no list is passed, a devotional string from a per-plan resource array.
 * Display preferences (theme, full screen, keep screen on, font family and size) are read from the
 * "Options" preferences before the layout is inflated. The floating button calls goToNext, which
 * marks the step done in preferences and either opens the screen matching the next item's type
 * with the same extras, or closes the day and cancels the plan's alarm when it is the last one.
 * Unless the no-ads flag is set, a banner is created, loaded once after the first layout, and
 * paused, resumed and destroyed with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.bible.ui.AppUtils;

import app.model.VideoItemInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class DevPlanoTextoActivity extends AppCompatActivity {

    FloatingActionButton fab;
    /**
     * Zero-based day of the plan, read from EXTRA_PLANO_TAB.
     */
    int dayIndex;
    String planName;
    /**
     * Index of the current step in items; goToNext advances it and forwards it to the next screen.
     */
    int position;
    /**
     * Read from EXTRA_PLANO_TAB_TOTAL and used as the plan's day count: dayIndex == notifyIndex -
     * 1 marks the last day.
     */
    int notifyIndex;
    /**
     * Size of items; it stays 0 when no list is passed, so the last-step icon test compares
     * position with -1.
     */
    int itemCount;
    Float fontSize;
    Integer fontType;
    Integer modo;
    Integer powerSave;
    Integer fullScreen;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ArrayList<VideoItemInfo> items;
    Boolean noAdsPurchased;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Indexed by the fonte_tipo preference, so only values 0 to 3 select a typeface.
     */
    Typeface[] typefaces = new Typeface[]{Typeface.DEFAULT, Typeface.MONOSPACE,
            Typeface.SANS_SERIF, Typeface.SERIF};
    /**
     * The global layout listener fires on every layout pass; this flag limits the ad request to
     * the first pass.
     */
    private Boolean adRequested = false;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example, 1080 px at
     * density 2.75 gives 392 dp, and the banner height comes from that width in the current
     * orientation.
     */
    private AdSize createAdSize() {
        Display display =
                getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void openLink(String url, String buttontext, View v) {
        AppUtils.openUrl(context, url, buttontext);
    }

    private void loadAdOnce() {
        if (!this.adRequested) {
            this.adRequested = true;
            loadAd();
        }
    }

    /**
     * The unit ID and size are set on the AdView before loadAd, which the ads library requires
     * before a request.
     */
    private void loadAd() {
        AdSize adSize = createAdSize();
        adView.setAdUnitId(getString(R.string.banner_planosbiblicos));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void goToNext() {
        if (items != null) { //Carregar atividades
            // Marks the current step done under plan_day_position; for example, plan "abc", day 2,
            // step 1 gives key "abc_2_1". commit() writes synchronously before the next screen
            // starts.
            prefsEditor.putBoolean(planName + "_" + dayIndex + "_" + position, true);
            prefsEditor.commit();
            position++;
            if (position < itemCount) {
                // The item's type name chooses the target: "texto" reuses this activity,
                // "versiculo" NewPlanoTexto, "video" VideoPlanoActivity and "imagem"
                // ImagemPlanoActivity.
                String tipopagina = items.get(position).getNamecod();
                Log.v("PlanoLog", tipopagina);
                Intent intent = new Intent();
                if (tipopagina != null) {
                    if ("texto".contentEquals(tipopagina)) {
                        Log.v("PlanoLog", tipopagina);
                        intent = new Intent(this, DevPlanoTextoActivity.class);
                    }
                    if ("versiculo".contentEquals(tipopagina)) {
                        intent = new Intent(this, NewPlanoTexto.class);
                    }
                    if ("video".contentEquals(tipopagina)) {
                        intent = new Intent(this, VideoPlanoActivity.class);
                    }
                    if ("imagem".contentEquals(tipopagina)) {
                        intent = new Intent(this, ImagemPlanoActivity.class);
                    }
                }
                // The same plan, day, total and list are forwarded, with position now pointing at
                // the next item, so the target continues the sequence.
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planName);
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, dayIndex);
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, position);
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, notifyIndex);
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ITEMS, items);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The slide animation is passed as options, and finish removes this step from the
                // back stack so steps do not pile up.
                startActivity(intent, ActivityOptions.makeCustomAnimation(context, R.anim.anim_slide_in_left, R.anim.anim_slide_out_left).toBundle());
                finish();
            } else {
                // Past the last item: on the plan's last day (notifyIndex is the number of days),
                // the plan's alarm is cancelled. position is then stepped back to the last valid
                // index.
                if (dayIndex == notifyIndex - 1) {
                    cancelNotification(planName, "", "", false);
                }
                position--;
                finish();
            }
        } else { //Devocional
            // Without a list, the whole day's devotional is a single step, stored under
            // plan_devotional_day.
            prefsEditor.putBoolean(planName + "_devotional_" + dayIndex, true);
            prefsEditor.commit();
            // The devotional path continues to NewPlanoTexto with plan, day and position only, and
            // no item list.
            Intent intent = new Intent(this, NewPlanoTexto.class);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planName);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, dayIndex);
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, position);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Rebuilds a broadcast PendingIntent with the same receiver class and request code
     * (planName.hashCode()). AlarmManager.cancel matches intents by component and request code and
     * ignores extras, so the title and image strings do not affect which alarm is cancelled.
     */
    protected void cancelNotification(final String planName,
                                      final String plano_titulo, final String plano_imagem, final boolean setWeekly) {
        final Calendar calendar = Calendar.getInstance();
        Intent intent = new Intent(getApplicationContext(),
                Notification_Plano_Receiver.class);
        intent.putExtra("notId", planName.hashCode());
        intent.putExtra("titPlano", plano_titulo);
        intent.putExtra("imgPlano", plano_imagem);

        // FLAG_IMMUTABLE states mutability explicitly, which newer Android versions require when
        // creating a PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), planName.hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BackupManager bmg = new BackupManager(context);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        fontSize = prefs.getFloat("fonte", 18);
        int espac = prefs.getInt("espac", 0);
        fontType = prefs.getInt("fonte_tipo", 0);
        modo = prefs.getInt("modo", 0);
        powerSave = prefs.getInt("power", 0);
        fullScreen = prefs.getInt("full", 0);
        noAdsPurchased = prefs.getBoolean("compra_noads", false);
        // setTheme must run before setContentView to affect the inflated views; modo 0 keeps the
        // manifest theme.
        if (modo >= 1) {
            setTheme(AppUtils.getThemeResId(modo, true));
        }
        // Each mode clears the opposite window flag so that only one of FULLSCREEN or
        // FORCE_NOT_FULLSCREEN is set.
        if (fullScreen == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        if (powerSave == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.content_dev_plano_texto);
        Intent intent = getIntent();
        dayIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, 0);
        planName = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO);
        position = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, 0);
        notifyIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, 0);
        // A null list selects the resource-array devotional path below, and goToNext uses the same
        // test.
        items = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ITEMS);
        TextView textView = (TextView) findViewById(R.id.devocional);
        String devocional;
        if (items != null) {
            // position must be a valid index into items here; it comes straight from the intent
            // extra.
            devocional = items.get(position).getNota();
            setTitle(items.get(position).getName());
            final String linkbtn = items.get(position).getLinkbtn();
            final String titulobtn = items.get(position).getTitulobtn();
            // The extra button is shown only when neither the item's link nor its title is
            // "Devocional"; its label is the item's title.
            if (!(linkbtn.contentEquals("Devocional")) && !(titulobtn.contentEquals("Devocional"))) {
                Button bttvideo = (Button) findViewById(R.id.video_devocional);
                bttvideo.setText(titulobtn);
                bttvideo.setVisibility(View.VISIBLE);
                bttvideo.setOnClickListener(v -> {
                    openLink(linkbtn, titulobtn, v);
                });
            }
            itemCount = items.size();
        } else {
            Resources resources = getResources();
            // The array is looked up by name at runtime as "devocional_" plus the plan name, so
            // each plan without a list needs a matching array resource.
            TypedArray devocionais = resources.obtainTypedArray(resources
                    .getIdentifier("devocional_" + planName, "array", getPackageName()));
            // Weekly plans hold one devotional per week: day 9 reads index 1 and is titled 2.
            // Other plans hold one per day: day 9 reads index 9 and is titled 10.
            if (AppUtils.isWeeklyPlan(planName)) {
                devocional = devocionais.getString(dayIndex / 7);
                setTitle(getString(R.string.devotional_plan) + " " + ((dayIndex / 7) + 1));
            } else {
                devocional = devocionais.getString(dayIndex);
                setTitle(getString(R.string.devotional_plan) + " " + (dayIndex + 1));
            }
        }
        // Six line breaks are appended so the text ends with blank space below it.
        textView.setText(Html.fromHtml(devocional + "<br><br><br><br><br><br>"));
        textView.setTypeface(typefaces[fontType]);
        textView.setTextSize(fontSize);
        fab = (FloatingActionButton) findViewById(R.id.fabava);
        fab.setBackgroundTintList(ColorStateList.valueOf(AppUtils.resolveColor(context, R.attr.colorAccent)));
        Drawable addIcon = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_chevron_right_black_24dp, getTheme());
        // The last step of a list shows a check icon instead of the chevron; on the devotional
        // path itemCount is 0, so the chevron is kept.
        if (position == itemCount - 1) {
            addIcon = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_check_black_24dp, getTheme());
        }
        addIcon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
        fab.setImageDrawable(addIcon);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNext();
            }
        });
        fab.bringToFront();
        adContainer = findViewById(R.id.ad_view_container);
        // With no purchase, an AdView is added to the container, and the container turns black
        // once an ad has loaded.
        if (!noAdsPurchased) {
            adView = new AdView(DevPlanoTextoActivity.this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });
            // The ad is requested from a layout pass, when the container has been laid out;
            // loadAdOnce stops later passes from requesting again.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> loadAdOnce());
        }
        // For this plan, the same button id gets its own listener, replacing any set above. Days 0
        // to 4 each open their own link, and any other day opens the default link.
        if (planName.contentEquals("temorxmedo")) {
            Button bttvideo = (Button) findViewById(R.id.video_devocional);
            bttvideo.setVisibility(View.VISIBLE);
            bttvideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url;
                    switch (dayIndex) {
                        case 0:
                            url = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=2";
                            break;
                        case 1:
                            url = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=3";
                            break;
                        case 2:
                            url = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=4";
                            break;
                        case 3:
                            url = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=5";
                            break;
                        case 4:
                            url = "https://www.youtube.com/watch?v=FvW0sFxWDZU&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=6";
                            break;
                        default:
                            url = "https://www.youtube.com/watch?v=yw9Fi9Nk0RA&list=PL25KXurRSuKjXlJdDlIZaydNLXApvkBaZ&index=1";
                    }
                    AppUtils.openUrl(context, url, getString(R.string.devocional_pro));
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView stays null when the no-ads flag is set, hence the null checks here and in onPause
        // and onResume.
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * The action bar's Up arrow behaves like the system Back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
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
}
