/*
 * Shows the detail screen for one reading plan, chosen by the plan code passed in the launching
 * intent. onCreate applies the saved theme, reads the code, finds its position in the string_cod
 * array and keeps it in selectedIndex, installs the toolbar, then calls setupContent. setupContent
 * uses that index to pick the title, description, header image and icon from parallel resource
 * arrays, and renders the plan's HTML text. planName, selectedIndex, themeMode and toolbar must
 * all be set before setupContent runs. A button opens an editor on a URL built from the plan code.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;
import app.bible.ui.CardItem;

public class InfoPlanoActivity extends AppCompatActivity {

    CollapsingToolbarLayout collapsingToolbarLayout;
    Toolbar toolbar;
    String planName;
    /**
     * Position of the plan in string_cod, or 0 when no code matches. It indexes string_titulo,
     * string_descricao, image_icon and image_fundo, so those arrays must share the order of
     * string_cod and be at least as long.
     */
    int selectedIndex;
    Button moreButton;
    Integer themeMode;
    String[] titles;
    String[] descriptionsCopy;
    String[] descriptions;
    private SharedPreferences prefs;

    /**
     * Reads selectedIndex, planName, themeMode and toolbar, so it only works after onCreate has
     * assigned them.
     */
    private void setupContent() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CoordinatorLayout rootLayout = (CoordinatorLayout) findViewById(com.pelnevio.bibleoffline_ko.R.id.rootLayout);
        SharedPreferences defaultSharedPrefs = getSharedPreferences("pref", 0);
        defaultSharedPrefs.getFloat("tamanhotexto", 18);
        Resources resources = getResources();
        TypedArray australiaNames = resources.obtainTypedArray(com.pelnevio.bibleoffline_ko.R.array.string_titulo);
        TypedArray australiaDetails = resources.obtainTypedArray(com.pelnevio.bibleoffline_ko.R.array.string_descricao);
        // Any exception while copying is caught and ignored, which leaves the remaining entries
        // null.
        try{
            titles = new String[australiaNames.length()];
            descriptions= new String[australiaDetails.length()];
            descriptionsCopy= new String[australiaDetails.length()];
            // The loop is bounded by the description count, while titles is sized by the title
            // count.
            for (int vectp = 0; vectp < australiaDetails.length(); vectp++) {
                final CardItem item = new CardItem();
                titles[vectp] = australiaNames.getString(vectp);

                descriptions[vectp] = australiaDetails.getString(vectp);
                descriptionsCopy[vectp] = australiaDetails.getString(vectp);
            }
        }catch (Exception e){
        }

        TypedArray imgs = resources.obtainTypedArray(R.array.image_icon);
        TypedArray imgfundo = resources.obtainTypedArray(com.pelnevio.bibleoffline_ko.R.array.image_fundo);
        TypedArray imgdegrade = resources.obtainTypedArray(com.pelnevio.bibleoffline_ko.R.array.image_degrade);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(com.pelnevio.bibleoffline_ko.R.id.collapsingToolbarLayout);

        // The title comes from the copied titles array, so a null entry here gives the collapsing
        // toolbar no title.
        collapsingToolbarLayout.setTitle(titles[selectedIndex]);

        ImageView headerView = (ImageView) findViewById(com.pelnevio.bibleoffline_ko.R.id.imagemPrincipal);
        String theURL;
        theURL = AppUtils.getBaseUrl();
        // The header image is fetched from the remote base URL. For example, an image_fundo entry
        // "x" loads base + "/drawable/x.jpg". The grey gradient is shown while loading and also if
        // loading fails.
        Picasso.get().load(theURL + "/drawable/" + imgfundo.getString(selectedIndex) + ".jpg")
                .placeholder(R.drawable.degrade_bgrey)
                .error(R.drawable.degrade_bgrey)
                .into(headerView);
        // image_icon holds vector resource ids, and getResourceId returns 0 when the entry is not
        // a resource.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(resources, imgs.getResourceId(selectedIndex, 0), this.getTheme());
        ImageView imgheader = (ImageView) findViewById(com.pelnevio.bibleoffline_ko.R.id.image_icon);
        imgheader.setImageDrawable(drawable);
        TextView titletextView = (TextView) findViewById(com.pelnevio.bibleoffline_ko.R.id.string_titulo);
        titletextView.setText(australiaNames.getString(selectedIndex));

        TextView detailtextView = (TextView) findViewById(com.pelnevio.bibleoffline_ko.R.id.string_descricao);
        detailtextView.setText(australiaDetails.getString(selectedIndex));


        // On API 21 and later, the translucent status flag is cleared so the window can draw the
        // system bar background itself.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Keeps the soft keyboard hidden when the screen opens.
        InfoPlanoActivity.this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((TextView) findViewById(com.pelnevio.bibleoffline_ko.R.id.infoplantext)).setText(
                Html.fromHtml(AppUtils.getPlanHtml(planName,getApplicationContext())));
        // In dark themes the up arrow, the overflow icon and both title states are forced to
        // white. The up arrow exists because setDisplayHomeAsUpEnabled ran at the top of this
        // method.
        if (AppUtils.isDarkTheme(themeMode)) {
            Drawable upArrow = toolbar.getNavigationIcon();
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            Drawable backgroundimage = toolbar.getOverflowIcon();
            backgroundimage.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
            collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        }

    }

    /**
     * Delegates to AppUtils.showEditor, using the plan_editor string as the editor title.
     */
    protected void openPlanEditor(final String url){
        AppUtils.showEditor(this,url,getString(R.string.plan_editor));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A "modo" value of 0 keeps the activity's own theme, and 1 or more selects a theme
        // resource. setTheme has to run before setContentView, or the views would inflate with the
        // old theme.
        themeMode = prefs.getInt("modo", 0);
        if (themeMode >= 1)
            setTheme(AppUtils.getThemeResId(themeMode, false));
        setContentView(R.layout.activity_info_plano);

        Intent parent = getIntent();
        // planName must name an array resource in this package. If it does not, getIdentifier
        // returns 0 and obtainTypedArray throws Resources.NotFoundException.
        planName = parent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO);
        parent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITULO);
        parent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_IMAGE);
        Resources res = getResources();
        TypedArray plnplano = res.obtainTypedArray(getResources().getIdentifier(
                planName, "array", getPackageName()));
        TypedArray australia = res.obtainTypedArray(R.array.string_cod);
        selectedIndex = 0;
        // The loop does not stop at a match, so the last match wins. For example, codes
        // {"a","b","a"} with planName "a" give selectedIndex 2.
        for (int cpy = 0; cpy < australia.length(); cpy++) {
            if (australia.getString(cpy).contentEquals(planName)) {
                selectedIndex = cpy;
            }
        }
        // The toolbar has to be the support action bar before setupContent, which calls
        // getSupportActionBar and tints the toolbar's icons.
        toolbar = (Toolbar) findViewById(com.pelnevio.bibleoffline_ko.R.id.toolbar);
        setSupportActionBar(toolbar);
        setupContent();
        moreButton = (Button)findViewById(R.id.moreButton);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built from planName at the moment of the click.
                openPlanEditor(AppUtils.buildPlanUrl(planName));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home/up item behaves exactly like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
