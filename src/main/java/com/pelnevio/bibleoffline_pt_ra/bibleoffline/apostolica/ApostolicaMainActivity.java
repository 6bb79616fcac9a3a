/*
 * Checks the stored subscription flag before any layout work. Without it, the activity hands over
 * to SubApostolicaActivity and closes itself. Otherwise it applies the saved theme, builds the
 * cards from three parallel resource arrays in buildMenu, and gives them to MainMenuAdapter in a
 * vertical RecyclerView.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;

import app.bible.ui.AppUtils;
import app.cards.MainMenuAdapter;
import app.cards.SpacingItemDecoration;
import app.menu.MenuItem2;

import java.util.ArrayList;
import java.util.List;

/**
 * The Apostolica menu: the ten subscriber screens as cards (MainMenuAdapter opens each one by its
 * position, so the rows keep the order of apo_menu_titulos). Without the subscription
 * ("compra_apostolica") it opens the subscription screen instead.
 */
public class ApostolicaMainActivity extends AppCompatActivity {

    /**
     * Saved theme mode from the "modo" preference; 0 leaves the theme as declared.
     */
    Integer mode;
    private SharedPreferences preferences;
    RecyclerView menuList;
    private MainMenuAdapter adapter;

    /**
     * apo_menu_titulos, apo_menu_fundos and apo_menu_icones are parallel: row i takes its title,
     * background image name and icon from index i of each.
     */
    private List<MenuItem2> buildMenu() {
        String[] titles = getResources().getStringArray(R.array.apo_menu_titulos);
        String[] backgrounds = getResources().getStringArray(R.array.apo_menu_fundos);
        TypedArray icons = getResources().obtainTypedArray(R.array.apo_menu_icones);
        List<MenuItem2> items = new ArrayList<>();
        // The loop runs over titles, so the background and icon arrays must be at least as long.
        for (int i = 0; i < titles.length; i++) {
            MenuItem2 item = new MenuItem2();
            item.string_titulo = titles[i];
            item.image_fundo = backgrounds[i];
            Drawable icon = icons.getDrawable(i);
            if (icon != null) {
                // White like the card title, over the dark background image.
                icon = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(icon, Color.WHITE);
            }
            item.image_icon = icon;
            items.add(item);
        }
        // A TypedArray must be recycled once its values have been read.
        icons.recycle();
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", 0);
        mode = preferences.getInt("modo", 0);
        if (!preferences.getBoolean("compra_apostolica", false)) {
            startActivity(new Intent(this, SubApostolicaActivity.class));
            // finish() followed by return skips setContentView, so no part of this screen is
            // shown.
            finish();
            return;
        }
        if (mode >= 1) {
            // Set before setContentView so the layout is inflated with the chosen theme.
            setTheme(AppUtils.getThemeId(mode, true));
        }
        setContentView(R.layout.activity_apostolica_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.apo_biblia_menu));

        menuList = findViewById(R.id.apostolicaMenu);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuList.addItemDecoration(new SpacingItemDecoration(this, R.dimen.apo_menu_spacing));
        adapter = new MainMenuAdapter(buildMenu(), this);
        menuList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back, returning to the screen that opened the menu.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
