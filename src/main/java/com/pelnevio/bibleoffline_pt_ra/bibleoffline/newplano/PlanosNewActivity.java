/*
 * Shows PlanosNewFragmentNewHOME as a standalone screen. onCreate applies the stored theme, title
 * and up arrow, then on first creation places the fragment in plan_planos_container with the
 * requested plan code as its argument. The up arrow goes through the same path as the back button.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_ko.R;

import app.bible.ui.AppUtils;

/**
 * The plans screen (catalogue and my plans) on its own, outside the home screen: it holds
 * PlanosNewFragmentNewHOME, passing on the plan to open (extra "cod_plano"), if any.
 */
public class PlanosNewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("Options", MODE_PRIVATE);
        int mode = prefs.getInt("modo", 0);
        // A stored "modo" of 0, which is also the default, keeps the manifest theme. setTheme runs
        // before setContentView so the layout inflates with the chosen theme.
        if (mode >= 1) {
            setTheme(AppUtils.getThemeResId(mode, true));
        }
        setContentView(R.layout.plan_planos_new_activity);
        setTitle(getString(R.string.plano_menu));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Skipped on re-creation, because the fragment manager restores the fragment and its
        // arguments; replacing it again would swap in a new instance.
        if (savedInstanceState == null) {
            PlanosNewFragmentNewHOME fragment = new PlanosNewFragmentNewHOME();
            Bundle args = new Bundle();
            String code = getIntent().getStringExtra("cod_plano");
            // A missing extra becomes an empty string, so the fragment never receives a null plan
            // code.
            args.putString("cod_plano", code == null ? "" : code);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.plan_planos_container, fragment)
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
