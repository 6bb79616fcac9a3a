package com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads;

import static com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.google.firebase.auth.FirebaseAuth;
import com.pelnevio.bibleoffline_ko.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.GeoSteps;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import views.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

    static final String SKU_NOADS = "com.pelnevio.bibleoffline_ko.item.noads";

    @After
    public void tearDown() {
        BillingStandIn.clearPurchasesForTest();
        FirebaseAuth.getInstance().signOut();
    }

    /** Waits for the screen to show a snackbar with this text. */
    public static void assertSnackbar(Activity screen, String expected) throws InterruptedException {
        settle(() -> shows(screen.getWindow().getDecorView(), expected));
    }

    private static boolean shows(View view, String text) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static int banners(Activity screen) {
        return ((ViewGroup) screen.findViewById(ViewIds.adViewContainer)).getChildCount();
    }

    @Test
    public void linkOpensTheOfferAndNothingIsGrantedUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("Options", 0);
        Intent opened = GeoSteps.routeFromStart(Uri.parse("https://jfa.page.link/?link=https://bible.example/noads/"),
                null, RemoveAdsActivity.class);
        assertNotNull("the link opens the offer", opened);
        RemoveAdsActivity offer = Robolectric.buildActivity(RemoveAdsActivity.class, opened).setup().get();
        TextView price = offer.findViewById(ViewIds.priceText);
        settle(() -> price.getVisibility() == View.VISIBLE);

        // Buying ends without payment; restoring (signed out or in) finds nothing.
        offer.findViewById(ViewIds.fab).performClick();
        assertSnackbar(offer, app.getString(R.string.purchase_no_successful));
        offer.findViewById(R.id.restore_mode_niv).performClick();
        assertSnackbar(offer, app.getString(R.string.restore_purchase_no_config));
        FirebaseAuth.signInLocally("Ana", "ana@example.com");
        offer.findViewById(R.id.restore_mode_niv).performClick();
        GeoSteps.idle(5);
        assertFalse(prefs.contains("compra_noads"));
        MapaActivity maps = Robolectric.buildActivity(MapaActivity.class, new Intent(app, MapaActivity.class)).setup().get();
        assertEquals(1, banners(maps));
    }

    @Test
    public void aPurchaseOnRecordIsRestoredAndTheBannersGo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BillingStandIn.addPurchaseForTest(app.getPackageName(), BillingClient.SkuType.INAPP, SKU_NOADS);
        RemoveAdsActivity offer = Robolectric.buildActivity(RemoveAdsActivity.class, new Intent(app, RemoveAdsActivity.class)).setup().get();
        GeoSteps.idle(5);
        offer.findViewById(R.id.restore_mode_niv).performClick();
        assertSnackbar(offer, app.getString(R.string.restore_purchase_config));
        assertTrue(app.getSharedPreferences("Options", 0).getBoolean("compra_noads", false));
        MapaActivity maps = Robolectric.buildActivity(MapaActivity.class, new Intent(app, MapaActivity.class)).setup().get();
        assertEquals(0, banners(maps));
    }
}
