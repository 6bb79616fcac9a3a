/*
 * Tests the no-ads offer screen. The first test opens it from a link and shows that buying without
 * payment, and restoring while signed out or signed in, grant nothing. The second test seeds a
 * recorded in-app purchase and shows that restoring stores compra_noads and removes the map
 * banners. tearDown clears test purchases and signs out so neither test leaks into the other.
 * start, settle, idle and assertSnackbar come from GeoSteps.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.*;
import static org.junit.Assert.*;

import android.net.*;
import android.view.*;

import com.android.billingclient.api.*;
import com.google.firebase.auth.*;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

import views.*;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

    @After
    public void tearDown() {
        BillingStandIn.clearPurchasesForTest();
        FirebaseAuth.getInstance().signOut();
    }

    /** Banners on the Bible maps (one of the screens the no-ads purchase clears). */
    static int banners() {
        // Counts children of the ad container on a freshly started maps screen: 1 means a banner
        // is shown, 0 means none.
        return ((ViewGroup) start(MapaActivity.class).findViewById(ViewIds.adViewContainer)).getChildCount();
    }

    @Test
    public void linkOpensTheOfferAndNothingIsGrantedUnpaid() throws Exception {
        RemoveAdsActivity offer = start(RemoveAdsActivity.class,
                routeFromStart(Uri.parse("https://jfa.page.link/?link=https://bible.example/noads/"), null, RemoveAdsActivity.class));
        // Waits for the price to show before tapping buy.
        settle(() -> offer.findViewById(ViewIds.priceText).getVisibility() == View.VISIBLE);

        // Buying ends without payment; restoring (signed out or in) finds nothing.
        offer.findViewById(ViewIds.fab).performClick();
        assertSnackbar(offer, app().getString(R.string.purchase_no_successful));
        offer.findViewById(R.id.restore_mode_niv).performClick();
        // Signed out, restore reports restore_purchase_no_config.
        assertSnackbar(offer, app().getString(R.string.restore_purchase_no_config));
        FirebaseAuth.signInLocally("Ana", "ana@example.com");
        offer.findViewById(R.id.restore_mode_niv).performClick();
        // Signed in, restore runs; idle(5) lets it finish before the checks.
        idle(5);
        // contains, not the value: the key must not have been written at all.
        assertFalse(app().getSharedPreferences("Options", 0).contains("compra_noads"));
        assertEquals(1, banners());
    }

    @Test
    public void aPurchaseOnRecordIsRestoredAndTheBannersGo() throws Exception {
        // The purchase is seeded before the screen starts, so restore has a record to find.
        BillingStandIn.addPurchaseForTest(app().getPackageName(), BillingClient.SkuType.INAPP, "com.pelnevio.bibleoffline_ko.item.noads");
        RemoveAdsActivity offer = start(RemoveAdsActivity.class);
        idle(5);
        offer.findViewById(R.id.restore_mode_niv).performClick();
        assertSnackbar(offer, app().getString(R.string.restore_purchase_config));
        assertTrue(app().getSharedPreferences("Options", 0).getBoolean("compra_noads", false));
        assertEquals(0, banners());
    }
}
