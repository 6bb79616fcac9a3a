/*
 * Shows a single dictionary entry. It reads the display mode from the "Options" preferences and
 * applies a theme and background for that mode. It then puts the "texto" extra into the text view
 * and uses the "palavra" extra as the window title.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_ko.R;

import app.bible.ui.AppUtils;

public class DicionarioInsideActivity
        extends AppCompatActivity
{
   Integer      mode;
   String       palavra;
   String       texto;
   private SharedPreferences preferences;
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
           BackupManager backupManager = new BackupManager(this); // back-up
      preferences = getSharedPreferences("Options", 0);
      SharedPreferences.Editor editor = preferences.edit();
      mode = preferences.getInt("modo", 0);
      // The theme has to be set before setContentView so the inflated views pick it up. Mode 0
      // keeps the default theme.
      if (mode >= 1) {
         setTheme(AppUtils.getReaderThemeForMode(mode, true));
      }
      setContentView(R.layout.activity_dicionario_inside);
      ScrollView mainlinear = (ScrollView) findViewById(R.id.mainlinear);
      // Only modes 1 and 15 get a black background. Every other mode, including 0, gets white.
      if (mode == 1 || mode == 15) mainlinear.setBackgroundResource(R.color.black);
      else mainlinear.setBackgroundResource(R.color.white);
      Bundle params = getIntent().getExtras();
      // With no extras, the text view and title keep their layout defaults.
      if (params != null) {
         palavra = params.getString("palavra");
         texto = params.getString("texto");
         TextView page = (TextView) findViewById(R.id.texto);
         page.setText(texto);
         this.setTitle(palavra);
      }
   }
}
