/*
 * Plays one YouTube video whose id and title arrive as the intent extras "EXTRALINK" and
 * "EXTRATITLE", keeping the player view stretched to fill its parent. onCreate inflates the layout
 * and starts player initialization. onInitializationSuccess stores the player, cues the video,
 * takes over fullscreen layout and closes the screen when the video ends. If initialization fails,
 * the same extras are used to open the video's youtu.be link through AppUtils.openLink before
 * finishing. The player field is set only in the success callback, so onClick and onCheckedChanged
 * depend on that callback having run first.
 */
package com.pelnevio.bibleoffline_pt_ra.android.youtube;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import app.bible.ui.AppUtils;

import youtube.YouTubeFailureRecoveryActivity;

import java.util.Locale;

/**
 * Demonstrates use of the onFullscreen callback to update a player that is
 * rendered not-fullscreen to take up the whole screen.
 */

public class FullscreenDemoActivity extends YouTubeFailureRecoveryActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, YouTubePlayer.OnFullscreenListener {

  // Orientation requested when the fullscreen toggle is checked.
  private static final int fullscreenOrientation = 
      Build.VERSION.SDK_INT < 9 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

  

  private YouTubePlayerView youTubeView;

  private YouTubePlayer player;

  /**
   * Last state reported by onFullscreen; onClick asks the player for the opposite state.
   */
  private boolean fullscreen;
  /**
   * Replaced by the EXTRALINK extra in onInitializationSuccess before the video is cued.
   */
  String videoLink="J7sgH1qfZVY";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fullscreen_demo);

    LinearLayout root = (LinearLayout) findViewById(R.id.layout);

    youTubeView = (YouTubePlayerView) findViewById(R.id.player);
    // Initialization is asynchronous: this activity later receives either onInitializationSuccess
    // or onInitializationFailure.
    youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);

    matchParentLayout();
    
  }

  /**
   * Makes the YouTubePlayerView fill its parent.
   */
  private void matchParentLayout() {
    // Edits the view's current LayoutParams object in place; the cast requires the player's parent
    // to be a LinearLayout.
    LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) youTubeView.getLayoutParams();
    parentParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
    parentParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
  }

  @Override
  public void onFullscreen(boolean isFullscreen) {

    // Recorded so onClick can toggle; the view is set back to match-parent on entering and on
    // leaving fullscreen.
    fullscreen = isFullscreen;
    matchParentLayout();
  }

  @Override
  public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
    this.player = player;
    
    String lc=Locale.getDefault().getLanguage().toString();      
    Intent intent = getIntent();
    String idx = intent.getStringExtra("EXTRALINK");
    videoLink = idx;
    final String lctitle=intent.getStringExtra("EXTRATITLE");
    setTitle(lctitle);
    
    // Specify that we want to handle fullscreen behavior ourselves.
    player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
    
    player.setOnFullscreenListener(this);
    // cueVideo loads the video without starting playback.
    player.cueVideo(videoLink);
    
    player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() { 
    	@Override 
    	public void onLoading() { 
    		} 
    	@Override 
    	public void onLoaded(String videoId) { 
    		} 
    	@Override 
    	public void onAdStarted() { 
    		} 
    	@Override 
    	public void onVideoStarted() {
    		} 
    	@Override 
    	public void onVideoEnded() {
    		// Ending the video closes this screen, and any exception from finish is ignored.
    		try
    		{
    		finish();
    		}
    		catch (Exception e){};
    		} 
    	@Override 
    	public void onError(YouTubePlayer.ErrorReason arg0) { 
    		Log.v("Youtube", "erro: "+arg0.toString());
    		} 
    });
	
  }


  @Override
  protected        YouTubePlayer.Provider getYouTubePlayerProvider() {
      return youTubeView;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Toggles the always-fullscreen-in-landscape flag.
    int flags = player.getFullscreenControlFlags();

    // Checked locks the screen to portrait (sensor-based on SDK 9 and above) and ORs in the
    // always-fullscreen-in-landscape flag. Unchecked frees the sensor orientation and masks only
    // that flag out, so FULLSCREEN_FLAG_CUSTOM_LAYOUT and any other flags stay set.
    if(isChecked) {
      setRequestedOrientation(fullscreenOrientation);
      player.setFullscreenControlFlags(flags | YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
    }
    else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      player.setFullscreenControlFlags(flags & ~YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
    }
  }

  @Override
  public void onClick(View v) {
    // The player answers by calling onFullscreen with the new state.
    player.setFullscreen(!fullscreen);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Runs when the activity handles the configuration change itself, so the layout is reapplied
    // without recreation.
    matchParentLayout();
  }
  
  
  
@Override
public void onInitializationFailure(YouTubePlayer.Provider arg0, YouTubeInitializationResult arg1) {
	super.onInitializationFailure(arg0, arg1); 
    
	Log.v("Youtube", "erro: 2 - "+arg1.toString());
	
	Intent intent = getIntent();
    String idx = intent.getStringExtra("EXTRALINK");
    
	// Falls back to a youtu.be link built from the raw EXTRALINK id and passes the title along.
	AppUtils.openLink(this, "https://youtu.be/"+idx, intent.getStringExtra("EXTRATITLE"));	
	
	finish();
}
}
