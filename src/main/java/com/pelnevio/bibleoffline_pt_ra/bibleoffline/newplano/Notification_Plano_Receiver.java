/*
 * Posts a reading-plan reminder when this broadcast arrives, but only while the "pushplanoF"
 * option equals 1. The plan title from the intent's "titPlano" extra is placed into the
 * notplano_subtitle format string. The "escolheumenu" option decides whether tapping the
 * notification opens the drawer main screen or the plain main screen. Either way, that screen
 * receives "classw" set to "newplano".
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

public class Notification_Plano_Receiver extends BroadcastReceiver {

    private SharedPreferences prefs;


    @Override
    public void onReceive(Context context, Intent intent) {

        BackupManager backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);

        int push = prefs.getInt("pushplanoF", 0);
        if (push == 1) {
            // notId defaults to 100 and serves both as the PendingIntent request code and as the
            // notification id. A repeated id therefore replaces the earlier notification, and
            // FLAG_UPDATE_CURRENT refreshes its extras.
            int notId = intent.getIntExtra("notId", 100);
            String title = context.getString(R.string.notplano_subtitle);
            title = String.format(title, intent.getStringExtra("titPlano"));

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mainIntent;
            // The default of 1 means the drawer screen opens unless another menu style was saved.
            Integer menuOption = prefs.getInt("escolheumenu", 1);
            if (menuOption == 1) {
                mainIntent = new Intent(context, YourAppMainActivityDrawer.class);
            } else {
                mainIntent = new Intent(context, YourAppMainActivity.class);
            }
            mainIntent.putExtra("classw", "newplano");
            // CLEAR_TOP reuses an existing instance of the main screen and removes the activities
            // stacked above it.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder b;
            // The notification is built on channel "plano", uses the default notification sound,
            // and is dismissed automatically when tapped.
            b = new NotificationCompat.Builder(context, "plano")
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentTitle(context.getString(R.string.options_section_plans))
                    .setContentText(title)
                    .setAutoCancel(true)
                    .setSound(sound)
                    .setColor(Color.parseColor("#A31D12"));
            notificationManager.notify(notId, b.build());
        }

    }
}
