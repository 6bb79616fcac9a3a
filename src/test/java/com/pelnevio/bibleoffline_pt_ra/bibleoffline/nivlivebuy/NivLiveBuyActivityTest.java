/*
 * Exercises the NIV audio purchase screen with Robolectric and the billing library types. Without
 * a recorded purchase, buying and restoring only show snackbars, and no compra_niv flag is stored.
 * With a recorded purchase, restoring stores the flag and starts the audio list, where tapping a
 * book queues its chapter downloads with the platform download manager.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;

import androidx.recyclerview.widget.*;

import com.android.billingclient.api.*;
import com.pelnevio.bibleoffline_ko.R;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.*;

@RunWith(RobolectricTestRunner.class)
public class NivLiveBuyActivityTest {

    @After
    public void tearDown() {
        // Purchases are kept in a static store, so they are cleared to keep one test's purchase
        // out of the next test.
        BillingStandIn.clearPurchasesForTest();
        System.clearProperty("bible.content.url");
    }

    @Test
    public void unpaidTheOfferGrantsNothingAndTheAudioListStaysClosed() throws Exception {
        NivLiveBuyActivity offer = start(NivLiveBuyActivity.class,
                routeFromStart(Uri.parse("https://jfa.page.link/?link=https://bible.example/nivlivebuy/"), null, NivLiveBuyActivity.class));
        // Waits until the price is visible, so the offer is ready before the buy button is tried.
        settle(() -> offer.findViewById(R.id.priceText).getVisibility() == View.VISIBLE);
        offer.findViewById(R.id.fab).performClick();
        assertSnackbar(offer, app().getString(R.string.purchase_no_successful));
        offer.findViewById(R.id.restore_mode_niv).performClick();
        assertSnackbar(offer, app().getString(R.string.restore_purchase_no_config));
        assertFalse(app().getSharedPreferences("Options", 0).contains("compra_niv"));
        assertNull(next());
    }

    @Test
    public void aPurchaseOnRecordOpensTheAudioListThatDownloadsABook() throws Exception {
        // Used only to build download addresses; the shadowed download manager records requests
        // without fetching them.
        System.setProperty("bible.content.url", "http://127.0.0.1:8123/");
        BillingStandIn.addPurchaseForTest(app().getPackageName(), BillingClient.SkuType.INAPP, "com.pelnevio.bibleoffline_ko.item.nivlive");
        NivLiveBuyActivity offer = start(NivLiveBuyActivity.class);
        idle(5);
        offer.findViewById(R.id.restore_mode_niv).performClick();
        assertTrue(app().getSharedPreferences("Options", 0).getBoolean("compra_niv", false));
        Intent list = next();
        assertEquals(NivLiveListDownload.class.getName(), screenOf(list));

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        NivLiveListDownload audio = start(NivLiveListDownload.class, list);
        RecyclerView books = audio.findViewById(R.id.myList);
        assertEquals(66, books.getAdapter().getItemCount());
        View genesis = books.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Gênesis", text(genesis, R.id.txt_name));
        // Genesis has 50 chapters, so one tap queues 50 requests, 01O_1 through 01O_50. They go
        // under the audio/niv/16 path of the content URL, whose trailing slash is not doubled, and
        // are saved under the package's niv/mp3 folder.
        genesis.performClick();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(50, downloads.getRequestCount()); // ids count from 0
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith("/01O_1.mp3"));
        assertEquals("http://127.0.0.1:8123/audio/niv/16/01O_50.mp3", shadowOf(downloads.getRequest(49)).getUri().toString());
        assertTrue(shadowOf(downloads.getRequest(49)).getDestination().getPath().endsWith("/" + app().getPackageName() + "/niv/mp3/01O_50.mp3"));
        // one book at a time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // While the first book is still queued, tapping a second book shows a snackbar and queues
        // nothing, so the count stays at 50.
        books.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertSnackbar(audio, app().getString(R.string.nivaudioclick));
        assertEquals(50, downloads.getRequestCount());
    }
}
