package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_ko.R;

import app.bible.ui.AppUtils;

/**
 * The Bible themes list as a screen of its own (opened from an inbox message of tipo "temas"): it
 * hosts TemasFragment, the same list the home navigation shows.
 */
public class TemasMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("Options", MODE_PRIVATE);
        int mode = prefs.getInt("modo", 0);
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true));
        }
        setContentView(R.layout.dev_temas_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.lay_temas));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dev_temas_container, new TemasFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
