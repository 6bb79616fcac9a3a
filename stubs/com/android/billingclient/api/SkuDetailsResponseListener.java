// Stand-in for Play Billing's SkuDetailsResponseListener (no registry serves the Play Billing library).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
