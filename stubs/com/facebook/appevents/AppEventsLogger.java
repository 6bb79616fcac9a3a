// Stand-in for the Facebook SDK's AppEventsLogger (no registry serves the Facebook SDK): events are
// written to the device log only; nothing is sent anywhere.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        this.packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, packageName + ": " + eventName + (parameters == null ? "" : " " + parameters));
    }

    /**
     * The Facebook SDK logs "fb_mobile_purchase" with the amount as the event's value to sum; this
     * stub puts the amount into the logged event name instead.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        logEvent("fb_mobile_purchase " + purchaseAmount, parameters);
    }

    public void logPushNotificationOpen(Bundle payload, String action) {
        Log.d(TAG, packageName + ": push notification opened " + action);
    }
}
