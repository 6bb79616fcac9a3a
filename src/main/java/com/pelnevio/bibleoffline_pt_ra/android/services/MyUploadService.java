/*
 * Runs each upload request as a chain of Storage tasks: putFile to the folder and key taken from
 * the intent, then a second call for the object's download URL, with success and failure listeners
 * that broadcast the result. The service keeps a counter of running uploads. Each request raises
 * it and each finished chain lowers it, and the service stops itself when the counter reaches
 * zero, so uploads started together share one running service. Task listeners added without an
 * executor run on the main thread, which keeps the counter updates in sequence.
 */
package com.pelnevio.bibleoffline_pt_ra.android.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * Uploads a picked photo to Storage and reports the result through LocalBroadcastManager.
 * Started with action "action_upload" and the extras "extra_file_uri" (the content Uri),
 * "extra_child_name" (folder) and "extra_file_key" (object name): the photo goes to
 * &lt;child&gt;/&lt;key&gt;. Results: "upload_completed" with "extra_download_url" (the object's
 * download Uri) and "extra_file_uri", or "upload_error" with "extra_file_uri" and no download
 * URL. Receivers register with getIntentFilter().
 */
public class MyUploadService extends Service {

    private static final String TAG = "Storage#UploadService";

    public static final String ACTION_UPLOAD = "action_upload";
    public static final String UPLOAD_COMPLETED = "upload_completed";
    public static final String UPLOAD_ERROR = "upload_error";
    public static final String EXTRA_FILE_URI = "extra_file_uri";
    public static final String EXTRA_FILE_KEY = "extra_file_key";
    public static final String EXTRA_CHILD_NAME = "extra_child_name";
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";

    /**
     * Number of uploads not yet finished; changed only by taskStarted and taskCompleted.
     */
    private int tasks = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with another action, or a null intent, starts nothing but still gets the
        // redeliver return value.
        if (intent != null && ACTION_UPLOAD.equals(intent.getAction())) {
            Uri fileUri = intent.getParcelableExtra(EXTRA_FILE_URI);
            String key = intent.getStringExtra(EXTRA_FILE_KEY);
            String childName = intent.getStringExtra(EXTRA_CHILD_NAME);
            uploadFromUri(fileUri, childName, key);
        }
        // If the process is killed, Android restarts the service and redelivers the last intent,
        // which repeats that upload.
        return START_REDELIVER_INTENT;
    }

    private void uploadFromUri(final Uri fileUri, String childName, String key) {
        Log.d(TAG, "uploadFromUri:src:" + fileUri);
        taskStarted();
        // The object path is childName/key under the bucket root; for example, child "fotos" and
        // key "abc" give fotos/abc.
        final StorageReference photoRef = FirebaseStorage.getInstance().getReference().child(childName).child(key);
        photoRef.putFile(fileUri)
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                        // Rethrowing makes the chained task fail with the upload's own exception,
                        // so the failure listener receives it and getDownloadUrl is never called.
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }
                        return photoRef.getDownloadUrl();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {
                        Log.d(TAG, "uploadFromUri:onSuccess " + downloadUri);
                        // Each outcome broadcasts once and then releases its count, so a failed
                        // chain also lets the service stop.
                        broadcastUploadFinished(downloadUri, fileUri);
                        taskCompleted();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.w(TAG, "uploadFromUri:onFailure", exception);
                        broadcastUploadFinished(null, fileUri);
                        taskCompleted();
                    }
                });
    }

    private void broadcastUploadFinished(Uri downloadUrl, Uri fileUri) {
        // A null download URL is what selects the error broadcast.
        String action = downloadUrl != null ? UPLOAD_COMPLETED : UPLOAD_ERROR;
        Intent broadcast = new Intent(action).putExtra(EXTRA_FILE_URI, fileUri);
        if (downloadUrl != null) {
            broadcast.putExtra(EXTRA_DOWNLOAD_URL, downloadUrl);
        }
        // Local broadcasts are delivered only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    private void taskStarted() {
        tasks++;
    }

    private void taskCompleted() {
        tasks--;
        // Stops only when the last running upload finishes: with two uploads, the first completion
        // leaves 1 and the service keeps running.
        if (tasks == 0) {
            stopSelf();
        }
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPLOAD_COMPLETED);
        filter.addAction(UPLOAD_ERROR);
        return filter;
    }
}
