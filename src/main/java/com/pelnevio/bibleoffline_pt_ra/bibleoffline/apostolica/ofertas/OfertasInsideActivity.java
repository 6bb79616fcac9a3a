/*
 * Shows one offering page, chosen by the "item" string extra of the launching intent, as HTML in a
 * WebView. onCreate reads the theme mode, font size and Bible version from the "Options"
 * preferences. It passes the version to AppUtils.applyBibleVersion, sets the theme and inflates
 * the layout. Only then does it call loadPage, which needs fontSize, mode and the layout. loadPage
 * builds the file name from the extra and reads the file from internal storage. In modes 1 and 15
 * it recolours the text before loading the markup.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas;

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

public class OfertasInsideActivity extends AppCompatActivity {

    private SharedPreferences prefs;
    Float fontSize;

    Integer mode;
    String bibleVersion;

    protected void loadPage(String page) {
        WebView webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setDisplayZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // A stored size of 18 gives a minimum font size of 60; 9 gives 30.
        settings.setMinimumFontSize(Math.round(fontSize*60/18));
        if(Build.VERSION.SDK_INT >= 19) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        settings.setSupportZoom(true);

        try {
            String path = getFilesDir().toString()+"/unzipFolder/files/ofertas";
            // The extra is the file's base name, e.g. "3" opens ".../ofertas/3.html"; a null extra
            // concatenates to "null.html", which fails to open and is only logged.
            File file = new File(path + "/" + page + ".html");
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String formattedInput = new String(buffer, "UTF-8");
            // Besides injecting the white-text rule, turns inline "color:black" white; other
            // spellings such as "color: black" are left unchanged.
            if (mode == 1 || mode == 15 ) formattedInput = formattedInput.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #00000000;").replace("color:black","color:white");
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
        mode = prefs.getInt("modo", 0);
        fontSize = prefs.getFloat("fonte",18f);
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));

        // Called with the stored version before the theme and layout are set up.
        AppUtils.applyBibleVersion(bibleVersion, this);

        if (mode >= 1) setTheme(AppUtils.getThemeId(mode, true));

        // The layout must contain a view with id webView, since loadPage looks it up.
        setContentView(R.layout.activity_estudos_inside);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Bundle extras = getIntent().getExtras();
        // Without extras the title is not set and no page is loaded.
        if (extras != null) {
            try {
                String page = extras.getString("item");
                setTitle(getString(R.string.apo_ofertas_menu));
                // Any exception thrown here is swallowed, so a failure leaves the screen blank
                // instead of closing the activity.
                loadPage(page);
            } catch (Exception e) { };
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
