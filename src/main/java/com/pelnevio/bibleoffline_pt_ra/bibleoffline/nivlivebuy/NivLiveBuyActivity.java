/*
 * Sells and restores one in-app item through Play Billing, and records ownership in the
 * "compra_niv" preference. onCreate builds the BillingClient with purchasesListener and connects.
 * Once setup succeeds, querySkuDetails fetches the item and showSkuDetails stores it and shows the
 * price. Either buy control calls startPurchase, whose flow result returns to purchasesListener
 * and then handlePurchase. The menu's restore view checks the user's Firebase record and then
 * Play's purchases. Every success path ends in grantPurchase and every failure in
 * showPurchaseMessage, both keyed by the same code: 2 for restore, 1 for purchase.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnevio.bibleoffline_ko.R;

import java.util.ArrayList;
import java.util.List;

import app.bible.ui.AppUtils;

/**
 * The NIV audio purchase screen ("compra_niv"). MainNewFragment sends the reader here when NIV
 * audio outside the free books (Genesis and Matthew) is asked for; push, inbox, deep links and the
 * store open it too. It works like the other one-off purchase screens (RemoveAdsActivity,
 * BuyMsgActivity): Play billing shows the price, buys or restores the item; a confirmed purchase
 * sets "compra_niv" and opens the NIV audio download list (NivLiveListDownload).
 */
public class NivLiveBuyActivity extends AppCompatActivity {

    private static final String INAPP = "TAG_INAPP";
    /**
     * Product id of the only item this screen deals with. querySkuDetails asks for it, and
     * handlePurchase and restoreFromPlay accept purchases of this id only.
     */
    private static final String SKU_NIVLIVE = "com.pelnevio.bibleoffline_ko.item.nivlive";

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;
    private int mode = 0;
    private BillingClient billingClient;
    /**
     * Null until showSkuDetails runs after a successful price query. While it is null,
     * startPurchase shows the failure message instead of opening the billing flow.
     */
    private SkuDetails skuDetails;
    /**
     * The restore text inside the menu's action view. Its click starts restoreFromCloud, and
     * onCreateOptionsMenu colours it to match the theme.
     */
    private TextView restoreModeView;

    /**
     * Receives the result of each billing flow opened by startPurchase. OK with a list sends every
     * purchase to handlePurchase. ITEM_ALREADY_OWNED is granted as a restore (code 2). Anything
     * else, including a user cancel or OK with a null list, shows the purchase-failed message
     * (code 1).
     */
    private final PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.v(INAPP, "billingResult responseCode : " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                grantPurchase(2);
            } else {
                showPurchaseMessage(1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        mode = preferences.getInt("modo", 0);
        // Mode 0, the default, keeps the manifest theme. setTheme must come before setContentView
        // to take effect.
        if (mode >= 1) {
            setTheme(AppUtils.themeFor(mode, false));
        }
        setContentView(R.layout.rd_niv_live_buy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        // The collapsed title follows the theme: black for mode 0, white otherwise. The expanded
        // title stays white over the gray header image.
        toolbarLayout.setCollapsedTitleTextColor(mode == 0 ? Color.BLACK : Color.WHITE);
        toolbarLayout.setExpandedTitleColor(Color.WHITE);
        setTitle(getString(R.string.nivbuydialogtitle));
        ((ImageView) findViewById(R.id.imageScroll)).setBackgroundColor(Color.GRAY);
        ((TextView) findViewById(R.id.descriptionText)).setText(getString(R.string.nivbuydialogtext));

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPurchase();
            }
        });
        // The whole buy row starts the same purchase as the floating button.
        findViewById(R.id.buyLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPurchase();
            }
        });

        // The listener given here is where flow results arrive. Pending purchases reach it too,
        // but handlePurchase grants only the PURCHASED state.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();
        // Connecting is asynchronous. The price is queried only when setup reports OK. After any
        // other setup result the progress bar stays and skuDetails stays null, so the buy controls
        // show the failure message.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(INAPP, "Setup Billing Done");
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A failure while inflating or finding the restore view is caught. The menu is then shown
        // without the styled restore control, and the screen stays open.
        try {
            getMenuInflater().inflate(R.menu.nivlivebuy, menu);
            restoreModeView = MenuItemCompat.getActionView(menu.findItem(R.id.restore_menu))
                    .findViewById(R.id.restore_mode_niv);
            restoreModeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restoreFromCloud();
                }
            });
            // When AppUtils.lightTema(mode) holds, the text and border are white; otherwise they
            // are black.
            if (AppUtils.lightTema(mode)) {
                restoreModeView.setTextColor(Color.WHITE);
                restoreModeView.setBackgroundResource(R.drawable.border_textview_white);
            } else {
                restoreModeView.setTextColor(Color.BLACK);
                restoreModeView.setBackgroundResource(R.drawable.border_textview_black);
            }
        } catch (Exception e) {
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the single INAPP item. Only the first entry of a non-empty OK result is used; any
     * other result leaves the progress bar showing.
     */
    private void querySkuDetails() {
        List<String> skus = new ArrayList<>();
        skus.add(SKU_NIVLIVE);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                showSkuDetails(skuDetailsList.get(0));
            }
        });
    }

    /**
     * skuDetails is stored before any view is touched, so the purchase can still start if updating
     * the price views throws.
     */
    private void showSkuDetails(SkuDetails details) {
        skuDetails = details;
        try {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            TextView priceText = findViewById(R.id.priceText);
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(details.getPrice());
        } catch (Exception e) {
        }
    }

    private void startPurchase() {
        if (skuDetails == null) {
            showPurchaseMessage(1);
            return;
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Only a PURCHASED purchase of SKU_NIVLIVE is granted; pending ones and other items are
     * ignored. An already acknowledged purchase is granted at once. Otherwise it is acknowledged
     * first and granted only when Play returns OK, since Play refunds purchases that stay
     * unacknowledged.
     */
    private void handlePurchase(Purchase purchase) {
        Log.v(INAPP, "handlePurchase : " + purchase);
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && SKU_NIVLIVE.equals(purchase.getSku())) {
            if (purchase.isAcknowledged()) {
                grantPurchase(1);
            } else {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        grantPurchase(1);
                    } else {
                        showPurchaseMessage(1);
                    }
                });
            }
        }
    }

    /**
     * Restores from the signed-in user's record first, then from the purchases Play holds.
     */
    private void restoreFromCloud() {
        // Without a signed-in user there is no record to read, so the restore goes straight to
        // Play.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            restoreFromPlay();
            return;
        }
        // Reads users/<uid>/nivlive once. A stored true grants a restore. A missing node, false,
        // or a cancelled read falls back to restoreFromPlay.
        FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid())
                .child("nivlive")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Boolean owned = dataSnapshot.getValue(Boolean.class);
                        if (owned != null && owned) {
                            grantPurchase(2);
                        } else {
                            restoreFromPlay();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        restoreFromPlay();
                    }
                });
    }

    private void restoreFromPlay() {
        // queryPurchases answers synchronously from the purchases Play holds for the account. The
        // first PURCHASED purchase of SKU_NIVLIVE grants a restore and ends the method. A null
        // list or no match shows the restore-failed message (code 2).
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = result.getPurchasesList();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (SKU_NIVLIVE.equals(purchase.getSku())
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    grantPurchase(2);
                    return;
                }
            }
        }
        showPurchaseMessage(2);
    }

    /**
     * response 2 marks a restored purchase, any other value a new one.
     */
    private void grantPurchase(int response) {
        // commit writes synchronously, so the flag is stored before the backup request and before
        // the download list opens. dataChanged asks Android backup to schedule a backup of the
        // changed data. This screen stays in the back stack behind NivLiveListDownload.
        preferencesEditor.putBoolean("compra_niv", true);
        preferencesEditor.commit();
        backupManager.dataChanged();
        CoordinatorLayout coordinator = findViewById(R.id.coordinator);
        Snackbar.make(coordinator, getString(response == 2 ? R.string.restore_purchase : R.string.purchase_successful),
                Snackbar.LENGTH_LONG).show();
        startActivity(new Intent(this, NivLiveListDownload.class));
    }

    /**
     * Code 2 reports a restore that found nothing; any other code reports a failed or cancelled
     * purchase. restoreFromPlay passes 2 and the purchase paths pass 1.
     */
    private void showPurchaseMessage(int response) {
        CoordinatorLayout coordinator = findViewById(R.id.coordinator);
        Snackbar.make(coordinator, getString(response == 2 ? R.string.restore_purchase_no_config : R.string.purchase_no_successful),
                Snackbar.LENGTH_LONG).show();
    }
}
