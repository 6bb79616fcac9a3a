/*
 * Lists the books of the current version and marks with an icon the ones whose NIV audio chapters
 * are all in the app's external files folder. Tapping a book first makes sure storage permission
 * is held. It then queues one DownloadManager request per missing chapter, turns the row into a
 * progress row and sets downloading, which blocks further taps. A download-complete receiver
 * queries the last queued request and then updates the row's progress, or restores the row and
 * clears the flag. The click handler and the receiver share downloadId, currentBook, chapterCount
 * and selectedPosition. A menu option deletes the downloaded files and restarts the activity so
 * the icons are rebuilt.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import android.Manifest;
import android.app.DownloadManager;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.bible.ui.ItemData;
import app.bible.ui.VersionAdapter2;

import com.pelnevio.bibleoffline_ko.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NivLiveListDownload extends AppCompatActivity {
    private DownloadManager downloadManager;
    /**
     * Only the last request queued in a batch is kept, and the receiver queries that id alone.
     */
    private long downloadId;
    String[] bookNames;
    String versionCode, currentBook;
    RecyclerView recyclerView;
    VersionAdapter2 adapter;
    int themeMode;
    /**
     * Static and rebuilt on every onCreate. Rows are replaced in place with items.set and then
     * redrawn with notifyDataSetChanged.
     */
    private static List<ItemData> items;

    BroadcastReceiver downloadReceiver;
    /**
     * Maps list rows to book indexes. onCreate fills it with the identity, so row i is book i.
     */
    Integer[] bookOrder;
    /**
     * Set to 1 when the folder holds exactly as many files for the book as it has chapters,
     * otherwise 0.
     */
    Integer[] downloadedFlags;
    int sortMode;
    /**
     * The row the receiver updates. It is set only when a tap queues at least one download.
     */
    int selectedPosition;
    int chapterCount;
    /**
     * True from the moment a batch is queued until the receiver sees a successful status. While it
     * is true, taps only show a Snackbar.
     */
    boolean downloading;
    private SharedPreferences preferences;
    /**
     * Request for storage permission.
     */
    private void requestStoragePermission() {

        Log.i("NivLiveListDownload", "STORAGE permission has NOT been granted. Requesting permission.");

        // This is true when the user denied the permission before without choosing never to ask
        // again. In that case the request waits for the Snackbar action. Request code 0 matches
        // the check in onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {

            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example, if the request has been denied previously.
            Log.i("NivLiveListDownload",
                    "Displaying Storage permission rationale to provide additional context.");
// Display a SnackBar with a button to request the missing permission.
            Snackbar.make(recyclerView,
                            R.string.permission_storage_rationale,
                            Snackbar.LENGTH_INDEFINITE).setAction(R.string.changelog_ok_button,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Request the permission
                                        NivLiveListDownload.this.requestPermissions(
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                0);
                                    } catch (Exception e) {
                                    }
                                }
                            })
                    .show();
        } else {

            // Request the permission. The result will be received in onRequestPermissionResult().
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupManager bkup = new  BackupManager(this);
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        themeMode = preferences.getInt("modo",0);
        // The theme has to be set before setContentView so the inflated views use it.
        if (themeMode >= 1) {
            setTheme(app.bible.ui.AppUtils.getThemeRes(themeMode, true));
        }
        setContentView(R.layout.livrolistanofab);
        // display the back button on the AppBar
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
        this.setTitle(getString(R.string.nivtextmenu));
        // Defaults to book "01O" and the version from R.string.versaob when no choice is stored.
        currentBook = preferences.getString("livro", "01O");
        versionCode = preferences.getString("versaob", getString(R.string.versaob));

        bookNames  = app.bible.ui.AppUtils.getBookNames(versionCode, this);
        bookOrder = new Integer[bookNames.length];
        downloadedFlags = new Integer[bookNames.length];
        sortMode = preferences.getInt("sort", 0);
        chapterCount = 0;
        selectedPosition = 0;
        downloading = false;

        int fontpref = preferences.getInt("tabcapo",0);
        //Inicializando arrays
        String[] livroArray;
        if ( app.bible.ui.AppUtils.isPortuguese(versionCode)) {
            livroArray = getResources().getStringArray(R.array.ablivros_pt);
        } else {
            livroArray = getResources().getStringArray(R.array.ablivros_en);
        }
        for (int i = 0; i < bookNames.length; i++) {
            bookOrder[i] = i;
            downloadedFlags[i] = 0;
        }

        File manyPath = getApplicationContext().getExternalFilesDir(null);
        File manyFiles = new File(manyPath, "/" + this.getPackageName() + "/niv/mp3/");
        // listFiles returns null when the folder does not exist. In that case the scan is skipped
        // and every book keeps the download icon.
        File [] files = manyFiles.listFiles();
        int basta, achei;
        if (files != null) {
            for (int i = 0; i < bookNames.length; i++) {
                String twoLetterCode = app.bible.ui.AppUtils.getBookCode(i);
                // Conto o número de arquivos do livro olhando dentro da pasta
                basta = app.bible.ui.AppUtils.getChapterCount(twoLetterCode);
                achei = 0;
                for (int ii = 0; ii < files.length; ii++) {
                    // Downloaded files are named with the book code, an underscore, the chapter
                    // and ".mp3". The code compares the first three characters of each name with
                    // the book code.
                    if (files[ii].getName().substring(0, 3).contentEquals(twoLetterCode)) {
                        achei++;
                    }
                }
                Log.v("Audios Total: ", "" + achei + " - Deveria: " + basta);
                // Requires an exact match. For example, a 50-chapter book with 49 files stays at 0
                // and keeps the cloud icon.
                if (achei == basta) {
                    downloadedFlags[i] = 1;
                }
            }
        }

        recyclerView =  findViewById(R.id.myList);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        int qualLinhaAbrir = app.bible.ui.AppUtils.getBookIndex(currentBook);
        if (sortMode == 1) {
            // With sortMode 1, the book index is translated into its row position through
            // bookOrder. With the identity order, the position is the same number.
            qualLinhaAbrir = Arrays.asList(bookOrder).indexOf(qualLinhaAbrir);
        }
        Log.v("Array :", " " + qualLinhaAbrir);
        // Scrolls to the current book's row so the list opens there.
        mLayoutManager.scrollToPositionWithOffset(qualLinhaAbrir, 0);
        recyclerView.setLayoutManager(mLayoutManager);

        items = new ArrayList<>();
        for (int i = 0; i < bookNames.length; i++) {
            ItemData item = new ItemData();
            item.title = bookNames[i];
            Drawable roundDraws_notdownloaded = VectorDrawableCompat.create(getResources(), R.drawable.ic_cloud_download_black_24dp, this.getTheme());
            if (downloadedFlags[i] == 1) {
                roundDraws_notdownloaded = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, this.getTheme());
            }
            // Theme mode 1 tints the icon white.
            if (themeMode == 1) {
                roundDraws_notdownloaded.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
            item.normalIcon = roundDraws_notdownloaded;
            // An idle row has count 4. A downloading row has startPosition 4, count 0 and
            // endPosition set to the percent done. Success puts the row back to startPosition 0
            // and count 4.
            item.count = 4;
            items.add(item);
        }
        adapter = new VersionAdapter2(items, new VersionAdapter2.VersionClickListener() {
            @Override
            public void onItemClick(View v, int item) {
                // Verificar a permissão de acesso ao armazenamento
                if (ContextCompat.checkSelfPermission(NivLiveListDownload.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED  && Build.VERSION.SDK_INT >= 23) {
                    // Request for storage permission.

                    requestStoragePermission();

                } else {
                    // permission has been granted, continue as usual.
                    Log.i("NivLiveListDownload", "STORAGE permission has already been granted. Displaying Storage preview.");

                    try {
                        if (!downloading) {
                            // The book code comes through bookOrder, while the request title uses
                            // bookNames[item] directly. The two agree because the order is the
                            // identity.
                            String livro = app.bible.ui.AppUtils.getBookCode(bookOrder[item]);
                            currentBook = livro;
                            chapterCount = app.bible.ui.AppUtils.getChapterCount(livro);
                            Log.v("Toquei", "Toquei Livro: " + item + " - " + chapterCount);
                            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            int downloadfile = 0;
                            // Chapters run from 1 to chapterCount, and only missing files are
                            // queued, each saved to the folder the onCreate scan reads. For
                            // example, a 3-chapter book that already has chapter 2 queues chapters
                            // 1 and 3, downloadfile becomes 2, and downloadId ends up holding
                            // chapter 3's id.
                            for (int i = 1; i <= chapterCount; i++) {
                                File manyPath = getApplicationContext().getExternalFilesDir(null);
                                File audiofile = new File(manyPath, "/" + getPackageName() + "/niv/mp3/" + livro + "_" + i + ".mp3");

                                if (!audiofile.exists()) {
                                    Log.v("Vou baixar: ", livro + "_" + i + ".mp3");
                                    String manyUrl = app.bible.ui.AppUtils.getBaseUrl();
                                    DownloadManager.Request request =
                                            new DownloadManager.Request(Uri.parse(manyUrl + "/audio/niv/16/" + livro + "_" + i + ".mp3"));
                                    request.setDestinationInExternalFilesDir(getApplicationContext(), getPackageName() + "/niv/mp3/", livro + "_" + i + ".mp3");
                                    request.setTitle(bookNames[item] + " " + i);
                                    downloadId = downloadManager.enqueue(request);
                                    downloadfile++;
                                }

                            }
                            // When no file is missing, nothing is changed and downloading stays
                            // false.
                            if (downloadfile > 0) {
                                selectedPosition = item;
                                ItemData item1 = new ItemData();
                                item1.title = bookNames[selectedPosition];
                                Drawable roundDraws_notdownloaded = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getTheme());
                                if (themeMode == 1) {
                                    roundDraws_notdownloaded.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                                item1.normalIcon = roundDraws_notdownloaded;
                                item1.startPosition = 4;
                                item1.count = 0;
                                item1.endPosition = 0;
                                // The tapped row becomes a progress row starting at 0 percent.
                                items.set(item, item1);
                                adapter.notifyDataSetChanged();
                                downloading = true;
                            }
                        } else {
                            // A tap during a running batch only shows a message; nothing new is
                            // queued.
                            Snackbar.make(v, getString(R.string.nivaudioclick), Snackbar.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        try {
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {

        }
        // Tentar implementar o BroadCastReceiver
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        // Checks the state of the last enqueued download
                        DownloadManager.Query query = new DownloadManager.Query();
                        // The query filters by the last queued id, so the status comes from the
                        // final chapter of the batch, not from the download whose broadcast
                        // arrived.
                        query.setFilterById(downloadId);
                        Cursor c = downloadManager.query(query);
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = c.getInt((c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                            // While the request is still running, the code counts the chapter
                            // files on disk and converts the count to a whole percent. For
                            // example, 2 of 3 files gives 200 / 3 = 66.
                            if (status == DownloadManager.STATUS_RUNNING) {
                                int achei = 0;
                                for (int i = 1; i <= chapterCount; i++) {
                                    File manyPath = getApplicationContext().getExternalFilesDir(null);
                                    File checkAudio = new File(manyPath, "/" + getPackageName() + "/niv/mp3/" + currentBook + "_" + i + ".mp3");
                                    if (checkAudio.exists()) {
                                        Log.v("mp3 existe: ", "" + currentBook + "_" + i + ".mp3");
                                        ++achei;
                                    }
                                }
                                achei = (achei * 100) / chapterCount;
                                Log.v("mp3: ", "" + achei);
                                ItemData item1 = new ItemData();
                                item1.title = bookNames[selectedPosition];
                                Drawable roundDraws_notdownloaded = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getTheme());
                                if (themeMode == 1) {
                                    roundDraws_notdownloaded.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                                item1.normalIcon = roundDraws_notdownloaded;
                                item1.startPosition = 4;
                                item1.count = 0;
                                item1.endPosition = achei;
                                items.set(selectedPosition, item1);
                                adapter.notifyDataSetChanged();
                            }
                            // On success the row returns to its idle layout, and clearing
                            // downloading lets another book be tapped.
                            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                                ItemData item1 = new ItemData();
                                item1.title = bookNames[selectedPosition];
                                Drawable roundDraws_notdownloaded = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getTheme());
                                if (themeMode == 1) {
                                    roundDraws_notdownloaded.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                                item1.normalIcon = roundDraws_notdownloaded;
                                item1.startPosition = 0;
                                item1.count = 4;
                                items.set(selectedPosition, item1);
                                adapter.notifyDataSetChanged();
                                downloading = false;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_nivdownload,menu);
        return true;
    }

    /**
     * Called when a menu item is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // check for the menu option selected, default back to super if non-existent
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.erasehistory) {
            // Deletes every entry in the audio folder. The activity then finishes and starts its
            // own intent again, so onCreate rescans the folder and every icon reverts. Nothing
            // happens when the folder does not exist.
            File manyPath = getApplicationContext().getExternalFilesDir(null);
            File manyFiles = new File(manyPath, "/" + this.getPackageName() + "/niv/mp3/");
            File[] files = manyFiles.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
                finish();
                startActivity(getIntent());
            }
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }
    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i("NivLiveListDownload", "Entrei no onRequestPermissionsResult. " + requestCode);
        // Code 0 is the code used by both permission requests in requestStoragePermission.
        if (requestCode == 0) {
            // Received permission result for Storage permission.
            Log.i("NivLiveListDownload", "Received response for Storage permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted, preview can be displayed
                Log.i("NivLiveListDownload", "Storage permission has now been granted. Showing preview.");
                Snackbar.make(recyclerView, R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT).show();
            } else {
                Log.i("NivLiveListDownload", "Storage permission was NOT granted.");
                Snackbar.make(recyclerView, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    public void showDownload(View view) {
        Intent i = new Intent();
        // Opens the system screen that lists all downloads, including the chapter files queued
        // here.
        i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(i);
    }
}
