package com.pelnevio.bibleoffline_pt_ra.android.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * The download side of the storage services. EditEventActivity listens for its results,
 * "download_completed" (extras "extra_bytes_downloaded", "extra_download_path") and
 * "download_error", through getIntentFilter(); nothing in the app starts a download.
 */
public class MyDownloadService extends Service {

    public static final String DOWNLOAD_COMPLETED = "download_completed";
    public static final String DOWNLOAD_ERROR = "download_error";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_COMPLETED);
        filter.addAction(DOWNLOAD_ERROR);
        return filter;
    }
}
