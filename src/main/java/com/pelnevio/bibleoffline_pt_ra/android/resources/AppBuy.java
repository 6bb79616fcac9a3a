/*
 * initBilling builds a billing client on the application context and starts its connection. Only
 * when setup reports OK does it run restoreNoAds. restoreNoAds reads the cached in-app purchases,
 * looks for the no-ads product in the purchased state and stops at the first match.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Billing start-up for the reader: connects to the Play billing client and, when the store holds
 * a purchased "no ads" item for this account, records it as "compra_noads" in the "Options"
 * preferences (the flag the screens read). Nothing is bought here and nothing else is written.
 */
public class AppBuy {

    private static final String TAG = "TAG_INAPP";
    /**
     * This is compared with each purchase's SKU.
     */
    private static final String SKU_NOADS = "com.pelnevio.bibleoffline_ko.item.noads";

    public static void initBilling(Activity activity) {
        // The application context is used so that the client and its callbacks do not keep a
        // reference to the activity.
        final Context context = activity.getApplicationContext();
        final BillingClient billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // No purchase flow is started from here.
                    }
                })
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any other response code is only logged, and the stored flag stays as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    restoreNoAds(context, billingClient);
                } else {
                    Log.v(TAG, "billing setup: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private static void restoreNoAds(Context context, BillingClient billingClient) {
        // queryPurchases returns the Play Store's cached purchases for this account synchronously.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = result != null ? result.getPurchasesList() : null;
        // With no result or no list, the preferences are left unchanged.
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // A purchase that is still pending does not count; only the PURCHASED state sets the
            // flag.
            if (SKU_NOADS.equals(purchase.getSku())
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                SharedPreferences prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
                // commit writes the flag to disk before dataChanged asks for a backup. This code
                // only ever sets the flag to true, so a missing purchase never clears it.
                prefs.edit().putBoolean("compra_noads", true).commit();
                new BackupManager(context).dataChanged();
                // One matching purchase is enough.
                return;
            }
        }
    }
}
