package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Plays a chapter's MP3 for the reader. The reader binds to it (AudioBinder) for the controls and
 * starts it with action "action_play" and the extras "audio_url" (path under
 * getExternalFilesDir(null)), "title_url" (notification title), "01O" (book code), "1" (chapter)
 * and "speed". The file is prepared asynchronously and starts when ready; isPrepared() tells the
 * reader when the duration and position are valid. While it plays, a notification on the "audio"
 * channel keeps it in the foreground; it goes on pause, stop and at the end of the chapter.
 * Times are in milliseconds.
 */
public class AudioPlaybackService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_PLAY = "action_play";
    private static final String TAG = "AudioPlaybackService";
    private static final String CHANNEL_ID = "audio";
    private static final int NOTIFICATION_ID = 7001;

    private final IBinder binder = new AudioBinder();
    private MediaPlayer player;
    private boolean prepared = false;
    private float speed = 1.0f;
    private String title;
    private String bookCode;
    private int chapter;

    public class AudioBinder extends Binder {
        public AudioPlaybackService getService() {
            return AudioPlaybackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            String audioPath = intent.getStringExtra("audio_url");
            title = intent.getStringExtra("title_url");
            bookCode = intent.getStringExtra("01O");
            chapter = intent.getIntExtra("1", 1);
            speed = intent.getFloatExtra("speed", 1.0f);
            if (audioPath != null) {
                Log.v(TAG, "play " + bookCode + " " + chapter + ": " + audioPath);
                startPlayback(new File(getExternalFilesDir(null), audioPath));
            }
        }
        return START_NOT_STICKY;
    }

    private void startPlayback(File file) {
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        } else {
            player.reset();
        }
        prepared = false;
        try {
            player.setDataSource(file.getPath());
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            Log.v(TAG, "cannot play " + file + ": " + e);
            player.reset();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        applySpeed();
        showNotification();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player stays prepared at the end, so position and duration still read as finished.
        removeNotification();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, "player error " + what + "/" + extra);
        prepared = false;
        mp.reset();
        removeNotification();
        return true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public int getDuration() {
        return (player != null && prepared) ? player.getDuration() : 0;
    }

    /** The duration as mm:ss. */
    public String getDurationText() {
        long millis = getDuration();
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    public int getCurrentPosition() {
        return (player != null && prepared) ? player.getCurrentPosition() : 0;
    }

    public int getPosition() {
        return getCurrentPosition();
    }

    public void seekTo(int millis) {
        if (player != null && prepared) {
            player.seekTo(millis);
        }
    }

    /** Starts or resumes; throws IllegalStateException when no chapter is prepared. */
    public void play() {
        if (player == null || !prepared) {
            throw new IllegalStateException("No audio prepared");
        }
        player.start();
        applySpeed();
        showNotification();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
        removeNotification();
    }

    /** Stops playback; the chapter has to be started again with "action_play". */
    public void stop() {
        if (player != null && prepared) {
            player.stop();
        }
        prepared = false;
        removeNotification();
    }

    /** Returns the player to its idle state, dropping the current chapter. */
    public void resetPlayer() {
        if (player != null) {
            player.reset();
        }
        prepared = false;
    }

    /** Stops playback, removes the notification and lets the service end once unbound. */
    public void stopPlayer() {
        stop();
        stopSelf();
    }

    /** Playback speed (1.0 = normal); applied now while playing, otherwise at the next start. */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && player != null && prepared) {
            try {
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (IllegalArgumentException | IllegalStateException e) {
                Log.v(TAG, "speed " + speed + ": " + e);
            }
        }
    }

    private void showNotification() {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
        if (launch != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, flags));
        }
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void removeNotification() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        super.onDestroy();
    }
}
