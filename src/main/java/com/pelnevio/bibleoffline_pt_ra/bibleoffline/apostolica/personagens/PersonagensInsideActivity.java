/*
 * Shows one biblical character's page by reading <itemName>.html from the app's unzipped files
 * folder into a WebView. The user's font size sets the WebView's minimum font, and two theme modes
 * get light text on a transparent background. onCreate reads the theme, Bible version and font
 * preferences and applies them before inflating the layout, then loads the page named by the
 * "item" extra.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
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
import java.io.InputStream;

public class PersonagensInsideActivity extends AppCompatActivity {
    //prefs
    private SharedPreferences prefs;
    Integer mode;
    String bibleVersion;
    //prefs
    Float fontSize;

    protected void loadCharacterPage(String itemName){
        WebView webview = findViewById(R.id.webView);
        // Zero is fully transparent, so the activity's themed background shows through the page.
        webview.setBackgroundColor(0);

        WebSettings webSettings = webview.getSettings();
        // Scales the font preference so the default 18 gives 60, and 24 gives 24 * 60 / 18 = 80.
        int fontPercent = Math.round(fontSize * 60 / 18);

        webSettings.setDisplayZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        webSettings.setSupportZoom(true);
        webSettings.setMinimumFontSize(fontPercent);

        try {
            InputStream is = null;
            // Pages live in the app's private files directory, at
            // unzipFolder/files/personagens/<itemName>.html.
            String filepath = getFilesDir().toString() + "/unzipFolder/files/personagens";
            is = new FileInputStream(new File(filepath + "/" + itemName + ".html"));

            // For a FileInputStream on a regular file this is the remaining byte count, so the
            // buffer is sized to hold the whole file.
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String text = new String(buffer, "UTF-8");
            String mime = "text/html";
            String encoding = "utf-8";

            // Modes 1 and 15 get white text: every "<style>" tag has a white, transparent body and
            // h1 rule prepended, and every "color:black" becomes "color:white".
            if (mode == 1 || mode == 15) {
                webview.loadDataWithBaseURL(null,
                        text.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #00000000;").replace("color:black", "color:white"),
                        mime,
                        encoding, null);
            } else {
                webview.loadDataWithBaseURL(null,
                        text,
                        mime,
                        encoding, null);
            }


        } catch (Exception ex) {
            // A missing or unreadable file is only logged and leaves the WebView empty.
            ex.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager backupManager = new BackupManager(this);
        // Get preferences
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        //noAds
        boolean noads = prefs.getBoolean("compra_noads", false);

        mode = prefs.getInt("modo", 0);
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));
        // Default 18 when the "fonte" preference was never stored; loadCharacterPage scales it
        // into the minimum font size.
        fontSize = prefs.getFloat("fonte", 18);

        // Applied, like the theme, before setContentView so they take effect for this screen.
        AppUtils.applyVersion(bibleVersion, this);
        //themes
        if (mode >= 1) {
            this.setTheme(AppUtils.getThemeResId(mode, true));
        }

        setContentView(R.layout.activity_estudos_inside);

        //enable previous button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Bundle extras = getIntent().getExtras();

        // Without extras no page is loaded and no title is set here; any exception while loading
        // is swallowed.
        if (extras != null) {
            try{
                String itemName = extras.getString("item");

                setTitle(getString(R.string.apo_personagens_menu));
                loadCharacterPage(itemName);
            }catch (Exception e){

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
