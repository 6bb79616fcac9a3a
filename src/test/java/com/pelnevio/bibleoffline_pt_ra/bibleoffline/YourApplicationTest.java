/*
 * Checks that the Robolectric application object is YourApplication and that its start-up
 * registered exactly seven notification channels, each with the expected importance, lock-screen
 * visibility, vibration, lights or name.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YourApplicationTest {

    @Test
    public void startCreatesTheSevenNotificationChannels() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof YourApplication);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(7, manager.getNotificationChannels().size());

        // These five share high importance, public lock-screen visibility and vibration; with
        // plano and audio they make the seven counted above.
        String[] loud = {"verseday", "domingo", "data", "news", "blog"};
        for (String id : loud) {
            NotificationChannel channel = manager.getNotificationChannel(id);
            assertEquals(id, NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
            assertEquals(id, Notification.VISIBILITY_PUBLIC, channel.getLockscreenVisibility());
            assertTrue(id, channel.shouldVibrate());
        }
        // plano differs only by private lock-screen visibility, and it is the one channel whose
        // display name is checked.
        NotificationChannel plan = manager.getNotificationChannel("plano");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, plan.getImportance());
        assertEquals(Notification.VISIBILITY_PRIVATE, plan.getLockscreenVisibility());
        assertEquals("Plano de leitura", plan.getName().toString());

        // audio is the one low-importance channel, with vibration and lights both off.
        NotificationChannel audio = manager.getNotificationChannel("audio");
        assertEquals(NotificationManager.IMPORTANCE_LOW, audio.getImportance());
        assertFalse(audio.shouldVibrate());
        assertFalse(audio.shouldShowLights());
    }
}
