package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.settle;
import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivityTest.assertSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NivLiveBuyActivityTest {

    static final String SKU_NIV = "com.pelnevio.bibleoffline_ko.item.nivlive";

    @After
    public void tearDown() {
        BillingStandIn.clearPurchasesForTest();
        System.clearProperty("bible.content.url");
    }

    @Test
    public void unpaidTheOfferGrantsNothingAndTheAudioListStaysClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent opened = GeoSteps.routeFromStart(Uri.parse("https://jfa.page.link/?link=https://bible.example/nivlivebuy/"),
                null, NivLiveBuyActivity.class);
        assertNotNull("the link opens the offer", opened);
        NivLiveBuyActivity offer = Robolectric.buildActivity(NivLiveBuyActivity.class, opened).setup().get();
        settle(() -> offer.findViewById(R.id.priceText).getVisibility() == View.VISIBLE);

        offer.findViewById(R.id.fab).performClick();
        assertSnackbar(offer, app.getString(R.string.purchase_no_successful));
        offer.findViewById(R.id.restore_mode_niv).performClick();
        assertSnackbar(offer, app.getString(R.string.restore_purchase_no_config));
        assertFalse(app.getSharedPreferences("Options", 0).contains("compra_niv"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPurchaseOnRecordOpensTheAudioListThatDownloadsABook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("bible.content.url", "http://127.0.0.1:8123/");
        BillingStandIn.addPurchaseForTest(app.getPackageName(), BillingClient.SkuType.INAPP, SKU_NIV);
        NivLiveBuyActivity offer = Robolectric.buildActivity(NivLiveBuyActivity.class, new Intent(app, NivLiveBuyActivity.class)).setup().get();
        GeoSteps.idle(5);
        offer.findViewById(R.id.restore_mode_niv).performClick();
        assertTrue(app.getSharedPreferences("Options", 0).getBoolean("compra_niv", false));
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(NivLiveListDownload.class.getName(), list.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        NivLiveListDownload audio = Robolectric.buildActivity(NivLiveListDownload.class, list).setup().get();
        RecyclerView books = audio.findViewById(R.id.myList);
        assertEquals(66, books.getAdapter().getItemCount());
        View genesis = books.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Gênesis", ((TextView) genesis.findViewById(R.id.txt_name)).getText().toString());
        genesis.performClick();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(50, downloads.getRequestCount());
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith("/01O_1.mp3"));
        DownloadManager.Request last = downloads.getRequest(49); // ids count from 0
        assertEquals("http://127.0.0.1:8123/audio/niv/16/01O_50.mp3", shadowOf(last).getUri().toString());
        assertTrue(shadowOf(last).getDestination().getPath().endsWith("/" + app.getPackageName() + "/niv/mp3/01O_50.mp3"));
        // one book at a time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        books.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertSnackbar(audio, app.getString(R.string.nivaudioclick));
        assertEquals(50, downloads.getRequestCount());
    }
}
