// Part of the Play Billing stand-in (no registry serves the Play Billing library): the purchases this
// device owns. It starts empty and nothing in the app adds to it, so the app always runs unpaid;
// only a test may add a purchase, through addPurchaseForTest. BillingClient.queryPurchases and the
// IInAppBillingService stand-in both report what is here.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BillingStandIn {
    private static final List<Record> PURCHASES = new ArrayList<>();

    private BillingStandIn() {
    }

    /**
     * Test only: records an acknowledged purchase of {@code sku} ({@code skuType} is
     * {@link BillingClient.SkuType#INAPP} or {@link BillingClient.SkuType#SUBS}) for {@code packageName}.
     */
    public static synchronized void addPurchaseForTest(String packageName, String skuType, String sku) {
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", now);
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("autoRenewing", BillingClient.SkuType.SUBS.equals(skuType));
            json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        PURCHASES.add(new Record(skuType, json));
    }

    /** Test only: forgets every purchase a test added. */
    public static synchronized void clearPurchasesForTest() {
        PURCHASES.clear();
    }

    /** The owned purchases of one type, as the JSON texts Play would hand out. */
    public static synchronized List<String> purchaseJsons(String skuType) {
        List<String> result = new ArrayList<>();
        for (Record record : PURCHASES) {
            if (record.skuType.equals(skuType)) {
                result.add(record.json.toString());
            }
        }
        return result;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (Record record : PURCHASES) {
            if (purchaseToken.equals(record.json.optString("purchaseToken"))) {
                try {
                    record.json.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        }
        return false;
    }

    private static final class Record {
        final String skuType;
        final JSONObject json;

        Record(String skuType, JSONObject json) {
            this.skuType = skuType;
            this.json = json;
        }
    }
}
