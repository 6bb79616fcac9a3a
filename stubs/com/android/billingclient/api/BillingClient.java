// Stand-in for Play Billing's BillingClient (no registry serves the Play Billing library). Always
// unpaid: setup answers OK; queries report only what BillingStandIn holds (nothing, unless a test
// added a purchase); SKU details carry a plain local price; a purchase flow never succeeds, its
// listener hears USER_CANCELED. Answers come on the main looper, as from the Play service.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** The price the stand-in quotes for every SKU, in the device's own currency. */
    private static final double LOCAL_PRICE = 0.99;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * The real client binds to the Play service, may fail, and can later call
     * onBillingServiceDisconnected. Here each call only posts OK and sets ready, and
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * Play answers only for products set up for the app. Here every requested SKU yields a detail,
     * with the SKU itself as its title and description.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            post(listener, result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null);
            return;
        }
        String price = NumberFormat.getCurrencyInstance().format(LOCAL_PRICE);
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skusList) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.skuType);
                json.put("price", price);
                json.put("title", sku);
                json.put("description", sku);
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(listener, result(BillingResponseCode.OK, ""), details);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (String json : BillingStandIn.purchaseJsons(skuType)) {
                purchases.add(new Purchase(json, ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
    }

    /** The flow is accepted and then, with no Play store to pay through, ends cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        if (params.skuDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "SKU details must be set.");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /**
     * The real call asks Play to acknowledge the purchase. Here the token is looked up only among
     * BillingStandIn's records, and a token not found gives ITEM_NOT_OWNED.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult billingResult;
        if (!ready) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        } else if (BillingStandIn.acknowledge(params.purchaseToken)) {
            billingResult = result(BillingResponseCode.OK, "");
        } else {
            billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(billingResult);
            }
        });
    }

    private void post(final SkuDetailsResponseListener listener, final BillingResult billingResult,
                      final List<SkuDetails> details) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(billingResult, details);
            }
        });
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(context, listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
