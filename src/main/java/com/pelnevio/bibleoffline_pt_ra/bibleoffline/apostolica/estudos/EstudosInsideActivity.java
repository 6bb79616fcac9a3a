/*
 * Shows one study page, read as an HTML file from the unpacked files directory, in a WebView.
 * onCreate reads font size, mode and version from the "Options" preferences, applies the version
 * and theme, and then passes the "item" extra to loadChapter. loadChapter builds the file path
 * from that name and configures zoom and font settings. For modes 1 and 15 it injects white text
 * styling before loading the markup.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_ko.R;

import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileInputStream;

public class EstudosInsideActivity
        extends AppCompatActivity {
   Integer                     mode;
   String                      version;
   Float                       fontSize;
   private SharedPreferences   preferences;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
           BackupManager backupManager = new BackupManager(this); // back-up
      preferences = getSharedPreferences("Options", 0);
      SharedPreferences.Editor editor = preferences.edit();
      Boolean noAds = preferences.getBoolean("compra_noads", false);
      fontSize = preferences.getFloat("fonte", 18);
      mode = preferences.getInt("modo", 0);
      version = preferences.getString("versaob", getString(R.string.versaob));
      // The stored version, or the versaob string resource if none is stored, is applied before
      // the theme and layout are set.
      AppUtils.applyBibleVersion(version, this);
      // setTheme has to come before setContentView to affect the inflated views.
      if (mode >= 1) {
         setTheme(AppUtils.getThemeForMode(mode, true));
      }
      setContentView(R.layout.activity_estudos_inside);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
         // Any failure here is swallowed, leaving the layout as inflated.
         try {
            String item = extras.getString("item");
            this.setTitle(getString(R.string.apo_estudos_menu));
            loadChapter(item);
         } catch (Exception e) { }
         }
      }

      /**
       * page is a file name without extension. For example, "intro" opens
       * estudosapostolicos/intro.html under the unpacked files folder.
       */
      protected void loadChapter(String page) {
         WebView webView = (WebView) findViewById(R.id.webView);
         // A background color with alpha 0 is fully transparent, so the activity theme shows
         // through.
         webView.setBackgroundColor(0x00000000);
         WebSettings webViewSettings = webView.getSettings();
         webViewSettings.setDisplayZoomControls(true);
         webViewSettings.setLoadWithOverviewMode(true);
         webViewSettings.setUseWideViewPort(true);
         // The minimum font size scales the stored size by 60/18 and rounds. The default 18 gives
         // 60, and 24 gives 80.
         webViewSettings.setMinimumFontSize(Math.round(fontSize * 60 / 18));
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // TEXT_AUTOSIZING exists only from KitKat on, hence the version check.
            webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
         }
         webViewSettings.setSupportZoom(true);
         try {
            String pathFolder = this.getFilesDir().toString() + "/unzipFolder/files/estudosapostolicos";
            File myFile = new File(pathFolder+"/"+page+".html");
            FileInputStream fis = new FileInputStream(myFile);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            String text = new String(buffer, "UTF-8");
               // For modes 1 and 15, each "<style>" tag gets white body and heading text on a
               // transparent background prepended. Pages without that tag are left unchanged.
               if (mode == 1 || mode == 15) {
               text = text.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #00000000;");
            }
            // The markup is loaded as a string with no base URL or history URL.
            webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();
      switch (id) {
         //respond to menu item selection
         case android.R.id.home:
            onBackPressed();
            return true;
         default:
            return super.onOptionsItemSelected(item);
      }
   }
}
