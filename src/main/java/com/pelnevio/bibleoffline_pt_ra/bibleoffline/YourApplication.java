/*
 * Application subclass that installs context support and applies the saved locale as soon as the
 * base context is attached. On creation it runs the shared app initializer and registers
 * notification channels. A static block enables AppCompat vector drawables from resources for the
 * whole process. On Android 8.0 and later, seven channels are created. Six of them are
 * high-importance with red lights and vibration; the audio channel is low-importance with lights
 * and vibration off.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import support.ContextInstaller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import com.pelnevio.bibleoffline_ko.R;

import base.BaseApplication;
import base.LocaleWrapper;

import util.AppInitializer;

//BIBLIA
public class YourApplication extends BaseApplication {
	static
	{
	    	// Runs once when the class loads, before any onCreate, so the setting covers every
	    	// activity.
	    	AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	
	public void createNotificationChannels() {
	    // Any exception during channel setup is caught and ignored, so the app still starts
	    // without the channels.
	    try {
	        NotificationManager notificationManager =
	                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

	        // Create the NotificationChannels, but only on API 26+ because
	        // the NotificationChannel class is new and not in the support library
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            // Channel ids are fixed strings, while the visible names come from string
	            // resources and so follow the locale applied in attachBaseContext.
	            NotificationChannel channel1 = new NotificationChannel("verseday", this.getString(R.string.rpush), NotificationManager.IMPORTANCE_HIGH);
	            channel1.enableLights(true);
	            channel1.setLightColor(Color.RED);
	            channel1.enableVibration(true);
	            channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	            // Creating a channel whose id already exists is allowed; the system keeps the
	            // user's settings for it and updates only its name and description.
	            notificationManager.createNotificationChannel(channel1);
	        
	            NotificationChannel channel2 = new NotificationChannel("plano", this.getString(R.string.rpushplano), NotificationManager.IMPORTANCE_HIGH);
	            channel2.enableLights(true);
	            channel2.setLightColor(Color.RED);
	            channel2.enableVibration(true);
	            // Unlike the other channels, this one hides notification content on a secure lock
	            // screen.
	            channel2.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
	            notificationManager.createNotificationChannel(channel2);
	            
	            NotificationChannel channel3 = new NotificationChannel("domingo", this.getString(R.string.rpushdomingo), NotificationManager.IMPORTANCE_HIGH);
	            channel3.enableLights(true);
	            channel3.setLightColor(Color.RED);
	            channel3.enableVibration(true);
	            channel3.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	            notificationManager.createNotificationChannel(channel3);
	        
	            NotificationChannel channel4 = new NotificationChannel("data", this.getString(R.string.rpushdata), NotificationManager.IMPORTANCE_HIGH);
	            channel4.enableLights(true);
	            channel4.setLightColor(Color.RED);
	            channel4.enableVibration(true);
	            channel4.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	            notificationManager.createNotificationChannel(channel4);
	            
	            NotificationChannel channel5 = new NotificationChannel("news", this.getString(R.string.rpushnews), NotificationManager.IMPORTANCE_HIGH);
	            channel5.enableLights(true);
	            channel5.setLightColor(Color.RED);
	            channel5.enableVibration(true);
	            channel5.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	            notificationManager.createNotificationChannel(channel5);
	            
	            
	            NotificationChannel channel6 = new NotificationChannel("blog", this.getString(R.string.blog), NotificationManager.IMPORTANCE_HIGH);
	            channel6.enableLights(true);
	            channel6.setLightColor(Color.RED);
	            channel6.enableVibration(true);
	            channel6.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	            notificationManager.createNotificationChannel(channel6);
	            
	            // Low importance means no sound or heads-up display for this channel.
	            NotificationChannel channel7 = new NotificationChannel("audio", this.getString(R.string.titleaudio), NotificationManager.IMPORTANCE_LOW);
	            channel7.enableLights(false);
	            channel7.enableVibration(false);
	            channel7.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	            notificationManager.createNotificationChannel(channel7);
	            
	        }
	    }catch (Exception e) {
	    }
	}
	
	
	@Override
	protected void attachBaseContext(Context base) {
	    super.attachBaseContext(base);
	    // Runs right after the base context is attached and before onCreate, so later resource
	    // lookups see the chosen locale.
	    ContextInstaller.install(this);
	    LocaleWrapper.setLocale(this);
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	    // App initialization happens before the channels are created.
	    AppInitializer.init(this);
	    createNotificationChannels();  
	}
}
