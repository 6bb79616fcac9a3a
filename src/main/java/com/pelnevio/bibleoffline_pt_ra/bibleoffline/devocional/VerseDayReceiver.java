/*
 * Posts one notification each time its broadcast arrives, whatever the intent carries. A tap opens
 * VerseDayActivity in a new task, clearing any activities above an existing instance.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.pelnevio.bibleoffline_ko.R;

/**
 * Posts the verse-of-the-day reminder when the daily alarm (AppUtils.scheduleDailyVerse, broadcast
 * AppUtils.ACTION_VERSE_DAY at the NEW_verseday_times hour) goes off, on the channel "verseday";
 * a tap opens VerseDayActivity on today's verse.
 */
public class VerseDayReceiver extends BroadcastReceiver {

    /**
     * Serves as both the PendingIntent request code and the notification id, so each alarm
     * replaces the earlier reminder instead of adding another.
     */
    private static final int NOTIFICATION_ID = 7001;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent verseIntent = new Intent(context, VerseDayActivity.class);
        verseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT updates any matching PendingIntent with this intent. FLAG_IMMUTABLE
        // is required for PendingIntents from Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, verseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, "verseday")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.rpush))
                .setAutoCancel(true);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, b.build());
    }
}
