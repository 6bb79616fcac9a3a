/*
 * Posts a reading-plan reminder notification when its broadcast arrives, but only while the
 * "pushplanoF" option in "Options" equals 1. The text formats the plan title from the "titPlano"
 * extra into a string resource. Tapping the notification opens the main activity, choosing the
 * drawer variant or the plain one from a saved menu choice, with classw set to "newplanoapo". The
 * "notId" extra serves as both the pending-intent request code and the notification id.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos;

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

public class Notification_APOPlano_Receiver extends BroadcastReceiver {
    private SharedPreferences prefs;
    @Override
    public void onReceive(Context context, Intent intent) {

        BackupManager bkp_01= new BackupManager(context);

        prefs = context.getSharedPreferences("Options", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The default of 0 leaves reminders off until the option is saved as 1.
        int CavisoF = prefs.getInt("pushplanoF", 0);

        if (CavisoF == 1) {
            // Falls back to 100 when the sender gives no id.
            int notId = intent.getIntExtra( "notId", 100 );
            String plan = intent.getStringExtra("titPlano");
            String removeSpecialCharacters = String.format(context.getString(R.string.notplano_subtitle),plan );


            NotificationManager notificationManager = (NotificationManager) context.getSystemService( context.NOTIFICATION_SERVICE );

            // The default of 1 picks the drawer variant of the main screen.
            Integer escolheunewmenu = prefs.getInt("escolheumenu", 1);


            Intent it = new Intent(context, YourAppMainActivity.class);

            if (escolheunewmenu == 1) {
                it = new Intent(context, YourAppMainActivityDrawer.class);
            }

            it.putExtra("classw", "newplanoapo");
            // CLEAR_TOP reuses an existing main activity by closing any screens above it.
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // A per-id request code keeps one pending intent per reminder. UPDATE_CURRENT
            // refreshes its extras, and IMMUTABLE satisfies the explicit mutability flag that
            // newer Android versions require.
            PendingIntent pi = PendingIntent.getActivity( context, notId, it,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

            Uri alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

            // On Android 8 and later, the "plano" channel must exist for this notification to
            // appear.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( context,"plano")
                    .setContentIntent( pi )
                    .setSmallIcon( R.drawable.ic_stat_notify )
                    .setContentTitle( context.getString(R.string.options_section_plans) )
                    .setContentText( removeSpecialCharacters )
                    .setAutoCancel(true)
                    .setSound( alarmSound )
                    .setColor(Color.parseColor("#A31D12"));

            // Posting again with the same notId replaces the earlier notification instead of
            // adding another.
            notificationManager.notify(notId, notificationBuilder.build());
        }
    }
}
