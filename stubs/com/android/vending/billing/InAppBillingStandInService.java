// Stand-in for the Play store's in-app billing service (bound with the action
// "com.android.vending.billing.InAppBillingService.BIND"; no registry serves it). Declared in the
// app's manifest, it hands out an unpaid IInAppBillingService binder: getPurchases answers
// RESPONSE_CODE 0 with the purchases BillingStandIn holds (none, unless a test added one).
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.billingclient.api.BillingStandIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingStandInService extends Service {
    private final UnpaidBilling binder = new UnpaidBilling();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The unpaid billing service: the owned items of one type, for the asking package. */
    static final class UnpaidBilling extends IInAppBillingService.Stub {
        private static final int BILLING_RESPONSE_RESULT_OK = 0;

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            try {
                for (String json : BillingStandIn.purchaseJsons(type)) {
                    JSONObject purchase = new JSONObject(json);
                    if (packageName == null || packageName.equals(purchase.optString("packageName"))) {
                        skus.add(purchase.getString("productId"));
                        data.add(json);
                        signatures.add("");
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }
    }
}
