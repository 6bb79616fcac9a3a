/*
 * Lets the user choose night mode, a text size and one of four font styles, then saves them and
 * reopens the screen that launched it. onCreate reads the "Options" preferences, applies the
 * theme, and records where the user came from using the intent extras. It then sets up the switch,
 * the font buttons and the size slider. Tapping a font button only changes the in-memory choice
 * through buttonClicked. The OK button writes every choice to both preference stores, tells the
 * backup service that data changed, starts the origin screen and finishes. Cancel finishes without
 * writing anything.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.bible.ui.AppUtils;

public class FontMainActivity extends Activity {

	/**
	 * Edits the "Options" file that prefs reads. newPrefsEditor edits the default shared
	 * preferences. OK writes to both, and the default store gets the same values under "NEW_"
	 * keys.
	 */
	private SharedPreferences.Editor optionsEditor;
    SharedPreferences.Editor newPrefsEditor;
    private SharedPreferences prefs;
    /**
     * Theme mode read from "modo". The switch treats only 1 and 15 as night.
     */
    Integer mode;
    /**
     * savedFontType is the stored type when the screen opens. selectedFontType tracks the current
     * pick (0 normal, 1 monospace, 2 sans serif, 3 serif), and only selectedFontType is saved.
     */
    Integer savedFontType;
    Integer selectedFontType;
    SeekBar fontSizeSeekBar;
    TextView fontSizeText;
    /**
     * Stored as a float under "fonte" with a default of 18, and rounded for the slider.
     */
    float fontSize;
    Button normalFontButton;
    Button monoSpaceFontButton;
    Button sansSerifFontButton;
    Button serifFontButton;
    int defaultTextColor;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Together with originText, chooses which screen OK returns to. The book, chapter and verse
     * defaults apply only when the extras leave them out.
     */
    Boolean fromBibleText = false;
    String originText;
    int originIndex;
    int originPosition;
    
    String bookCode = "01O";
    String chapterNumber = "1";
    String verseNumber = "1";
    
    private BackupManager backupManager;
    
    /**
     * Matches the clicked view's id, gives that button the accent color, resets the other three to
     * defaultTextColor, and records its type number. Nothing is saved until OK.
     */
    public void buttonClicked(View v) {
    	
    	if (v.getId() == R.id.buttonNormal) {
    		
    		normalFontButton.setTextColor(AppUtils.getAttrColor(FontMainActivity.this, R.attr.colorAccent));
    		monoSpaceFontButton.setTextColor(defaultTextColor);
    		sansSerifFontButton.setTextColor(defaultTextColor);
    		serifFontButton.setTextColor(defaultTextColor);
    		
    		selectedFontType = 0;
    		
    	} else if (v.getId() == R.id.buttonMonoSpace) {
    		
    		monoSpaceFontButton.setTextColor(AppUtils.getAttrColor(FontMainActivity.this, R.attr.colorAccent));
    		normalFontButton.setTextColor(defaultTextColor);
    		sansSerifFontButton.setTextColor(defaultTextColor);
    		serifFontButton.setTextColor(defaultTextColor);
    		
    		selectedFontType = 1;
    		
    	} else if (v.getId() == R.id.buttonSansSerif) {
    		
    		sansSerifFontButton.setTextColor(AppUtils.getAttrColor(FontMainActivity.this, R.attr.colorAccent));
    		normalFontButton.setTextColor(defaultTextColor);
    		monoSpaceFontButton.setTextColor(defaultTextColor);
    		serifFontButton.setTextColor(defaultTextColor);
    		
    		selectedFontType = 2;
    		
    	} else if (v.getId() == R.id.buttonSerif) {
    		
    		serifFontButton.setTextColor(AppUtils.getAttrColor(FontMainActivity.this, R.attr.colorAccent));
    		normalFontButton.setTextColor(defaultTextColor);
    		monoSpaceFontButton.setTextColor(defaultTextColor);
    		sansSerifFontButton.setTextColor(defaultTextColor);
    		
    		selectedFontType = 3;
    		
    	}
    	
    }
    
    /**
     * Applies the same coloring as buttonClicked but picks the button by number and leaves
     * selectedFontType alone. A value outside 0 to 3 matches no case, so no button changes color.
     */
    public void highlightFontType(Integer fontType) {
    	
    		switch (fontType) {
    		
	    		case 0: {
	    			
	    			normalFontButton.setTextColor(AppUtils.getAttrColor(FontMainActivity.this, R.attr.colorAccent));
	        		monoSpaceFontButton.setTextColor(defaultTextColor);
	        		sansSerifFontButton.setTextColor(defaultTextColor);
	        		serifFontButton.setTextColor(defaultTextColor);
	    			
	    			break;
	    		
	    		}
	    		
	    		case 1: {
	    			
	    			monoSpaceFontButton.setTextColor(AppUtils.getAttrColor(FontMainActivity.this, R.attr.colorAccent));
	        		normalFontButton.setTextColor(defaultTextColor);
	        		sansSerifFontButton.setTextColor(defaultTextColor);
	        		serifFontButton.setTextColor(defaultTextColor);
	    			
	    			break;
	    		}
	    		
	    		case 2: {
	    			
	    			sansSerifFontButton.setTextColor(AppUtils.getAttrColor(FontMainActivity.this, R.attr.colorAccent));
	        		normalFontButton.setTextColor(defaultTextColor);
	        		monoSpaceFontButton.setTextColor(defaultTextColor);
	        		serifFontButton.setTextColor(defaultTextColor);
	    			
	    			break;
	    		}
	    		
	    		case 3: {
	    			
	    			serifFontButton.setTextColor(AppUtils.getAttrColor(FontMainActivity.this, R.attr.colorAccent));
	        		normalFontButton.setTextColor(defaultTextColor);
	        		monoSpaceFontButton.setTextColor(defaultTextColor);
	        		sansSerifFontButton.setTextColor(defaultTextColor);
	    			
	    			break;
	    		}
    		
    		}
    		
    	
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        backupManager = new BackupManager(this);
        // Preferences are read before setContentView because setTheme only affects views inflated
        // after it. A mode of 0 keeps the activity's default theme.
        prefs = getSharedPreferences("Options",Activity.MODE_PRIVATE);
    	optionsEditor = prefs.edit();
		mode = prefs.getInt("modo", 0);
		fontSize = prefs.getFloat("fonte",18);
		savedFontType = prefs.getInt("fonte_tipo", 0);
		
		if (mode >= 1) {
			setTheme(AppUtils.getThemeForMode(mode, true));
		}
		
        setContentView(R.layout.activity_font_main);
        
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
        Bundle extras = getIntent().getExtras();
        
        // With no extras, originText stays null and fromBibleText stays false, so OK goes to a
        // home screen.
        if(extras !=null)
		{ 
			fromBibleText = extras.getBoolean("bibleoffline.sal.BOL", false);
			if (fromBibleText) {
				bookCode = extras.getString("bibleoffline.sal.LIVRO", "01O");
				chapterNumber = extras.getString("bibleoffline.sal.CAP", "1");
				verseNumber = extras.getString("bibleoffline.sal.VER", "1");
			} else {
				// A plan origin keeps its text, tab index and position so OK can pass them back to
				// NewPlanoTexto.
				originIndex = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, 0);
		        originText = extras.getString(ReflexaoTextoActivityAnimation.EXTRA_PLANO);
		        originPosition = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, 0);
		        extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, 0);
			}
		} 
        
        newPrefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
    	
    	final Switch nightSwitch = findViewById(R.id.noturnoSwitch);
    	LinearLayout linearlayout = findViewById(R.id.mainlinear);
    	
    	// The switch and the background start from the stored mode: black for modes 1 and 15,
    	// white for every other mode.
    	if (mode == 1 || mode == 15) {
    		nightSwitch.setChecked(true);
    		 linearlayout.setBackgroundResource(R.color.black);
    	} else {
    		nightSwitch.setChecked(false);
    		 linearlayout.setBackgroundResource(R.color.white);
    	}
    	
    	normalFontButton = findViewById(R.id.buttonNormal);
		monoSpaceFontButton = findViewById(R.id.buttonMonoSpace);
		sansSerifFontButton = findViewById(R.id.buttonSansSerif);
		serifFontButton = findViewById(R.id.buttonSerif);
		
		// Must be set before highlightFontType runs, because that method paints the unselected
		// buttons with this color.
		defaultTextColor = ContextCompat.getColor(getApplicationContext(), android.R.color.secondary_text_dark);
		
		// selectedFontType starts as the stored type, so pressing OK without tapping a button
		// saves the type unchanged.
		highlightFontType(savedFontType);
		selectedFontType = savedFontType;
    	
    	fontSizeSeekBar = findViewById(R.id.seekBarFonte);
		// The slider takes whole numbers, so a stored 18.6 shows as 19.
		fontSizeSeekBar.setProgress(Math.round(fontSize));
		fontSizeText = findViewById(R.id.textFonte);
		fontSizeText.setText(String.valueOf(Math.round(fontSize)));
		
		fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int cur, boolean arg2) {
                try {
                	int prog = cur;
                	// The label never shows less than 10; progress 7 displays "10". The OK handler
                	// applies the same floor before saving.
                	if (cur <= 10) prog = 10;
					fontSizeText.setText(String.valueOf(prog));
                } catch (Exception error) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {}

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {}
        });
		
        Button buttonOk = findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener (new View.OnClickListener() {                 
	            public void onClick(View goPremium) {
	              	// Switch on saves mode 1. Switch off restores the mode stored under "modo2",
	              	// or 0 if absent. Both branches log the chosen mode as a "themecolor"
	              	// analytics event, and a failure in logging is ignored so saving continues.
	              	if (nightSwitch.isChecked()) {
	            		newPrefsEditor.putBoolean("NEW_modo", true);
	            		optionsEditor.putInt("modo", 1);
	            		try {
		            		Bundle bundle = new Bundle();
		            	    bundle.putInt("modo", 1);
		            	    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main");
		            	    firebaseAnalytics.logEvent("themecolor", bundle);
	            		} catch (Exception e) {}
	            	} else {
	            		newPrefsEditor.putBoolean("NEW_modo", false);
	            		int temp = prefs.getInt("modo2", 0);
		            	optionsEditor.putInt("modo", temp);
		            	try {
		            		Bundle bundle = new Bundle();
		            	    bundle.putInt("modo", temp);
		            	    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main");
		            	    firebaseAnalytics.logEvent("themecolor", bundle);
	            		} catch (Exception e) {}
	            	}
	            	
	            	// Floors the size at 10: progress 5 saves 10, progress 24 saves 24. The size
	            	// is saved as an int under "NEW_fonte" and as a float under "fonte". The type
	            	// is saved as an int under "fonte_tipo" and as a string under
	            	// "NEW_fonte_tipo", so type 2 becomes "2".
	            	int newFontSize = 10;
	            	if (fontSizeSeekBar.getProgress() > 10) {
	            		newFontSize = fontSizeSeekBar.getProgress();
	            	}
	            	
	            	newPrefsEditor.putInt("NEW_fonte", newFontSize);
	            	optionsEditor.putFloat("fonte", newFontSize);
	            	optionsEditor.putInt("fonte_tipo", selectedFontType);
	                newPrefsEditor.putString("NEW_fonte_tipo", String.valueOf(selectedFontType));
	            	
	            	// apply writes in the background. dataChanged then asks the backup service to
	            	// schedule a backup that includes the new values.
	            	newPrefsEditor.apply();
	            	optionsEditor.apply();
	            	
	            	backupManager.dataChanged();
	            	
	            	// A plan origin takes precedence over a Bible-text origin. Both reopen their
	            	// screen without a transition animation.
	            	if (originText != null) {
	            		Intent resultIntent = new Intent(FontMainActivity.this, NewPlanoTexto.class);
						resultIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, originText);
		        		resultIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, originIndex);
		        		resultIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, originPosition);
		            	resultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			    		startActivity(resultIntent);
	            	} else if (fromBibleText) {
	            		Intent resultIntent = new Intent(FontMainActivity.this, TextoBiblicoActivity.class);
						resultIntent.putExtra("bibleoffline.sal.LIVRO", bookCode);
						resultIntent.putExtra("bibleoffline.sal.CAP", chapterNumber);
						resultIntent.putExtra("bibleoffline.sal.VER", verseNumber);
		            	resultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			    		startActivity(resultIntent);
	            	} else {
	            		
		    			// This local variable hides the mode field. An "escolheumenu" value of 1,
		    			// the default, opens the drawer home, and any other value opens
		    			// YourAppMainActivity.
		    			Integer mode = prefs.getInt("escolheumenu", 1);
		            	Intent resultIntent = new Intent(FontMainActivity.this, YourAppMainActivity.class);
		            	
		            	if (mode == 1) {
		            		resultIntent = new Intent(FontMainActivity.this, YourAppMainActivityDrawer.class);
		            	}
		            	
	            		startActivity(resultIntent);
	            	}
	            	
	            	// Finishing removes this screen so Back from the reopened screen does not
	            	// return here.
	            	finish();
	            	
	            }
		});
		
		// Closes the screen without writing. Taps on font buttons and slider moves are discarded.
		Button buttonCancel = findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener (new View.OnClickListener() {
            public void onClick(View goPremium) {
            	finish();
            }
		  });
    }
}
