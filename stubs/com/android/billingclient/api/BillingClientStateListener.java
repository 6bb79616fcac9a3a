// Stand-in for Play Billing's BillingClientStateListener (no registry serves the Play Billing library).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
