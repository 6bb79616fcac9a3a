package com.pelnevio.bibleoffline_pt_ra.android.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a file for a screen and reports the result through LocalBroadcastManager. Started
 * with action "action_download" and the extra "extra_download_path" (the URL to read). The file
 * is saved under files/downloads/ with the URL's last path segment as its name. Results:
 * "download_completed" with "extra_bytes_downloaded" (long) and "extra_download_path", or
 * "download_error" with "extra_download_path". Receivers register with getIntentFilter().
 */
public class MyDownloadService extends Service {

    private static final String TAG = "Storage#DownloadService";

    public static final String ACTION_DOWNLOAD = "action_download";
    public static final String DOWNLOAD_COMPLETED = "download_completed";
    public static final String DOWNLOAD_ERROR = "download_error";
    public static final String EXTRA_DOWNLOAD_PATH = "extra_download_path";
    public static final String EXTRA_BYTES_DOWNLOADED = "extra_bytes_downloaded";

    private int tasks = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_DOWNLOAD.equals(intent.getAction())) {
            final String downloadPath = intent.getStringExtra(EXTRA_DOWNLOAD_PATH);
            taskStarted();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(downloadPath);
                }
            }).start();
        }
        return START_REDELIVER_INTENT;
    }

    private void download(String downloadPath) {
        try {
            String name = Uri.parse(downloadPath).getLastPathSegment();
            File dir = new File(getFilesDir(), "downloads");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            File target = new File(dir, name != null ? name : "download");
            long total = 0;
            try (InputStream in = new URL(downloadPath).openStream();
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; total += n) {
                    out.write(buffer, 0, n);
                }
            }
            Log.d(TAG, "download:SUCCESS " + total + " bytes from " + downloadPath);
            broadcast(new Intent(DOWNLOAD_COMPLETED)
                    .putExtra(EXTRA_DOWNLOAD_PATH, downloadPath)
                    .putExtra(EXTRA_BYTES_DOWNLOADED, total));
        } catch (Exception e) {
            Log.w(TAG, "download:FAILURE " + downloadPath, e);
            broadcast(new Intent(DOWNLOAD_ERROR).putExtra(EXTRA_DOWNLOAD_PATH, downloadPath));
        }
        taskCompleted();
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private synchronized void taskStarted() {
        tasks++;
    }

    private synchronized void taskCompleted() {
        tasks--;
        if (tasks == 0) {
            stopSelf();
        }
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_COMPLETED);
        filter.addAction(DOWNLOAD_ERROR);
        return filter;
    }
}
