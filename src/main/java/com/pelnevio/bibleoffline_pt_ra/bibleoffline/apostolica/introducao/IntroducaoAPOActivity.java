/*
 * Shows an introduction page, stored as an HTML file in the app's internal files directory, in a
 * WebView whose look follows the saved preferences. onCreate reads the theme mode and font size
 * from the "Options" preferences and sets a theme. It then inflates the layout and calls loadHtml,
 * which depends on both fields and on the layout already being set. loadHtml configures zoom and
 * text sizing, reads the whole file into a string and, for modes 1 and 15, adds a CSS rule before
 * loading the markup.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_ko.R;

import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileInputStream;

public class IntroducaoAPOActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    Float fontSize;
    Integer mode;

    protected void loadHtml() {
        WebView webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setDisplayZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Scales the stored size by 60/18, so the default 18 gives a minimum of 60 and a stored 12
        // gives 40.
        settings.setMinimumFontSize(Math.round(fontSize*60/18));
        // TEXT_AUTOSIZING exists only from API 19, so older devices keep the default layout
        // algorithm.
        if(Build.VERSION.SDK_INT >= 19) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        settings.setSupportZoom(true);

        try {
            // If the file is absent, FileInputStream throws and the catch only prints the trace,
            // leaving the WebView empty.
            String path = getFilesDir().toString()+"/unzipFolder/files/introducao";
            File file = new File(path + "/introducao.html");
            FileInputStream inputStream = new FileInputStream(file);
            // The buffer is sized from available(), so a single read is expected to fetch the
            // whole file.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String formattedInput = new String(buffer, "UTF-8");
            // String.replace changes every "<style>" tag and does nothing when the page has none;
            // #00000000 has zero alpha, so the page background stays transparent over the themed
            // window.
            if (mode == 1 || mode == 15 ) formattedInput = formattedInput.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #00000000;");
            webView.loadDataWithBaseURL(null, formattedInput, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        BackupManager backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        Boolean noAds = prefs.getBoolean("compra_noads",false);
        // Defaults: mode 0 keeps the manifest theme, and font size 18 gives the 60 minimum above.
        mode = prefs.getInt("modo", 0);
        fontSize = prefs.getFloat("fonte",18f);
        String versaob = prefs.getString("versaob", getString(R.string.versaob));

        // The theme must be set before setContentView, or the inflated views would not use it.
        if (mode >= 1) setTheme(AppUtils.getThemeId(mode, true));

        setContentView(R.layout.activity_introducao_apo);
        setTitle(getString(R.string.apo_introducao_menu));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Runs after setContentView because loadHtml looks up R.id.webView in the inflated layout.
        loadHtml();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
