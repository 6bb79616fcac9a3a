/*
 * Shows the introduction for one book as HTML read from the app's files directory into a WebView.
 * onCreate reads the theme mode, Bible version and font size from the "Options" preferences and
 * applies the theme. It then takes the book code from the "livro" extra to build the title and
 * call loadChapter. loadChapter derives the WebView's minimum font from the saved size and, for
 * modes 1 and 15, injects white-on-black colors into the page's style block.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo;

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

//BIBLIA
public class IntroCapituloAPOActivity extends AppCompatActivity {
	private SharedPreferences preferences;
	String [] bookNames;
    String version;
    Float fontSize;
    Integer mode;
    
 protected void loadChapter(String phapter) {

  WebView wb = (WebView) findViewById(R.id.webView);
  WebSettings ws = wb.getSettings();
      wb.setBackgroundColor(0x00000000);
      ws.setDisplayZoomControls(true);
      ws.setLoadWithOverviewMode(true);
      ws.setUseWideViewPort(true);
      
      // Scales the saved size so that the default 18 gives a minimum of 60; for example, 24 * 60 /
      // 18 gives 80.
      ws.setMinimumFontSize(Math.round(fontSize * 60f / 18));
      
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
      }

      ws.setSupportZoom(true);
  try {
	  
      // The book code names the file read from this folder: a code C reads C.html.
      String fullPath = getFilesDir().toString() + "/unzipFolder/files/capitulos";

      InputStream foo = new FileInputStream(new File(fullPath+"/"+phapter+".html"));
      // The value from available() is taken as the file length, and one read fills the buffer.
      int size=foo. available();
      byte [] buffer = new byte [size];
      foo. read (buffer);
      foo. close ();   
  
 	String text = new String(buffer, "UTF-8");
 	 if (mode == 1 || mode == 15)
     {
     	// Prepends dark body and h1 colors inside each <style> tag; a page without one keeps its
     	// default colors.
     	text =text.replace("<style>", "<style>body,h1{color: #ffffff;background-color: #000000;");
     }
 	// With a null base URL, relative links in the HTML have no real origin to resolve against.
 	wb.loadDataWithBaseURL(null,text, "text/html", "utf-8", null); 
    
  }
  catch (Exception e) {};
}


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
 
    BackupManager bm = new BackupManager(this);
    preferences = getSharedPreferences("Options", MODE_PRIVATE);
 
    SharedPreferences.Editor ed = preferences.edit();
   boolean compra_noads = preferences.getBoolean("compra_noads", false);

   mode = (Integer) preferences.getInt("modo", 0);
   version = preferences.getString("versaob", getString(R.string.versaob));   
   fontSize = preferences.getFloat("fonte", 18);
   
   bookNames = AppUtils.getBookNames(version, this);
   
   // Mode 0 keeps the manifest theme. Any mode from 1 up picks a theme through AppUtils.getTheme,
   // and it must be set before setContentView to take effect.
   if (mode >= 1)
   {
   	setTheme(AppUtils.getTheme(mode, true));
   }
 
    setContentView(R.layout.activity_intro_capitulo_apo);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      try {
    	String phapter = extras.getString("livro");
        // Any exception from the name lookup or the file load is caught, leaving the default title
        // or an empty WebView.
        setTitle(getString(R.string.apo_introducao_menu) + " - " + bookNames[AppUtils.getBookIndex(phapter)]);
        
        loadChapter(phapter);
      } catch (Exception e) {
      }
    }
    
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      // The action-bar Up button behaves like Back.
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
