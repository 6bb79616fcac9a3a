/*
 * Shows the splash layout, then works off the main thread to initialize mobile ads, reset two
 * stored counters and open the next screen. The next screen is a home screen, or the choice screen
 * if no home has been chosen yet. The launching intent's extras and data are carried over. If the
 * thread cannot be started, the drawer home opens directly with the extras only.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.EscolherVersaoActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;

import app.bible.ui.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class Splash extends Activity {
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Loaded from "escolheumenu". A value of 1 selects the drawer home.
	 */
	private Integer menuChoice = 1;
	
	/**
	 * Runs on the thread started in onCreate. It starts ad initialization without waiting for it,
	 * reads the stored choices, picks the target screen, starts it and finishes.
	 */
	private void initAndLaunch() {
		MobileAds.initialize(this, initializationStatus -> onInitializationComplete(initializationStatus));
		
		// These device ids are registered as test devices in the ads request configuration.
		List<String> testDevices = new ArrayList<>();
		testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDevices.add("B6F4FE01AD6844AA8EF2E7172193ABCC");
		testDevices.add("C9D8EC1E8A9D6D721711FCF47A7F2D03");
		testDevices.add("F975CDE573738FB22B3471657528D6C3");
		testDevices.add("9E01BCE62C9A9A927AB6D6F88EA59464");
		testDevices.add("9308ECEDB152F8390BA6FE336BDF8E7C");
		RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
		        .setTestDeviceIds(testDevices)
		        .build();
		MobileAds.setRequestConfiguration(requestConfiguration);
		
		BackupManager backupManager = new BackupManager(this);
		prefs = getSharedPreferences("Options",Activity.MODE_PRIVATE);
    	editor = prefs.edit();
		menuChoice = prefs.getInt("escolheumenu", 1);
		boolean isFirst = prefs.getBoolean("menufirst", false);
		// Both counters are reset to 0 on every launch, before any home screen opens.
		editor.putInt("backstackkey_size", 0);
	    editor.putInt("tfragment_size", 0);
	    editor.apply();
	    AppUtils.initialize();
	    
		Bundle bundle = this.getIntent().getExtras();
		Uri uri = getIntent().getData();
		int theflags = getIntent().getFlags();
		Log.v("intent extras 1",getIntent().toString());
	    Intent toLaunc = new Intent(getApplicationContext(),YourAppMainActivityDrawer.class);
		
		Intent intent;
		
		// The same "escolheumenu" rule as elsewhere: 1 opens the drawer home, any other value
		// opens YourAppMainActivity.
		if (menuChoice == 1) {
			intent = new Intent(getApplicationContext(), YourAppMainActivityDrawer.class);
		} else {
			intent = new Intent(getApplicationContext(), YourAppMainActivity.class);
		}
		// Until a home has been chosen once ("menufirst"), the choice screen opens first; it
		// stores "escolheumenu" and opens that home with the same extras and data.
		if (!isFirst) {
			intent = new Intent(getApplicationContext(), EscolherVersaoActivity.class);
		}
    
		// Copying the extras and the data URI lets a link or shortcut's content reach whichever
		// screen opens.
		if (bundle!=null) {
			Log.v("intent extras 3",bundle.toString());
	    	intent.putExtras(bundle);
	    }
		if (uri!=null) {
			Log.v("intent extras 4",uri.toString());
	    	intent.setData(uri);
	    }
	    
	    startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashload);
		// The catch covers only creating and starting the thread. Exceptions thrown inside
		// initAndLaunch happen on that thread and do not reach this handler.
		try {
			new Thread(this::initAndLaunch).start();
		} catch (Exception e) {
			// The fallback passes on the extras but not the intent's data URI.
			Bundle bundle = this.getIntent().getExtras();
			Intent toLaunc = new Intent(getApplicationContext(),YourAppMainActivityDrawer.class);
			if (bundle!=null) {
		    	toLaunc.putExtras(bundle);
		    }
			startActivity(toLaunc);
			finish();
		}
	}
	
	/**
	 * Empty callback, so launching never depends on when ad initialization finishes.
	 */
	private static void onInitializationComplete(InitializationStatus initializationStatus) {}
}
