/*
 * Runs the screen where the user buys or restores a one-time in-app product that turns ads off,
 * and records success as the "compra_noads" flag in the "Options" shared preferences. onCreate
 * builds the Play Billing client, and its connection callback queries the product details;
 * showSkuDetails stores them and shows the price, so the buy controls can open the billing flow
 * only after that query has returned. Purchase results arrive through purchasesListener and are
 * acknowledged, and among them only a successful acknowledgement or an already-owned response
 * writes the flag through applyNoAdsPurchase. The restore action in the menu first reads a
 * per-user flag from Firebase Realtime Database and otherwise falls back to the purchases the
 * billing client already knows. The companion functions take the activity explicitly and forward
 * to its private members, and restoreModeView is shared between menu creation and the toolbar
 * scroll handler.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads

import android.app.backup.BackupManager
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.MenuItemCompat
import app.bible.ui.AppUtils
import views.ViewIds
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.pelnevio.bibleoffline_ko.R
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.math.BigDecimal
import java.util.Currency

/**
 * Owns one BillingClient for its lifetime, and every billing, database and click callback below
 * calls back into this instance.
 */
class RemoveAdsActivity : AppCompatActivity() {
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from the "modo" preference. Here 0 selects the scroll-dependent toolbar
     * colours, and any value of 1 or more also selects a theme through AppUtils.themeFor.
     */
    private var mode = 0
    private var billingClient: BillingClient? = null
    /**
     * Stays null until the product-details query returns a result, and launchBillingFlow does
     * nothing useful while it is null.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Filled in by onCreateOptionsMenu. It stays null before the menu exists, so every use of it
     * elsewhere is null-safe.
     */
    private var restoreModeView: TextView? = null
    private var baseUrl = "https://cdn.example"
    /**
     * Routes every purchase result from the billing client into onPurchasesUpdated, including
     * results for flows this activity launched.
     */
    private val purchasesListener =
        PurchasesUpdatedListener { billingResult: BillingResult, purchases: List<Purchase>? ->
            onPurchasesUpdated(
                this,
                billingResult,
                purchases,
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", MODE_PRIVATE)
        preferencesEditor = preferences?.edit()
        // If the "modo" preference is missing this gives 0. The 1 applies only if preferences
        // itself is null.
        mode = preferences?.getInt("modo", 0) ?: 1
        preferences?.getString("versaob", getString(R.string.versaob))
        // setTheme runs before setContentView so the layout is inflated with the chosen theme;
        // mode 0 keeps the theme from the manifest.
        if (mode >= 1) setTheme(AppUtils.themeFor(mode, false))
        setContentView(R.layout.activity_buy_ads)
        AppUtils.applyDefaults()
        setupToolbar()
        // The floating button and the buy layout both lead to the same startPurchase call.
        findViewById<FloatingActionButton>(ViewIds.fab).setOnClickListener { view: View ->
            onBuyButtonClick(this, view)
        }
        findViewById<LinearLayout>(ViewIds.buyLayout).setOnClickListener { view: View ->
            onBuyLayoutClick(
                this,
                view,
            )
        }
        // Connecting to billing last means the views the price callback fills in already exist
        // when it runs.
        setupBillingClient()
    }

    /**
     * Styles the collapsing header for the theme mode, sets the title and loads the header image.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        // A failure to enable the up arrow is swallowed, so the rest of the toolbar setup still
        // runs.
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
        }
        val toolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        // In mode 0 the arrow, overflow icon and restore label change colour as the header
        // collapses, handled by updateToolbarForScroll on every offset change.
        if (mode == 0) {
            toolbarLayout.setCollapsedTitleTextColor(Color.parseColor("#000000"))
            toolbarLayout.setExpandedTitleColor(Color.parseColor("#FFFFFF"))
            appBarLayout.addOnOffsetChangedListener(
                AppBarLayout.OnOffsetChangedListener { layout: AppBarLayout?, verticalOffset: Int ->
                    updateToolbarForScroll(
                        this,
                        toolbar,
                        layout,
                        verticalOffset,
                    )
                },
            )
        } else {
            // Other modes keep white titles and a white-tinted arrow whatever the scroll position.
            toolbarLayout.setCollapsedTitleTextColor(Color.parseColor("#FFFFFF"))
            toolbarLayout.setExpandedTitleColor(Color.parseColor("#FFFFFF"))
            val arrowDrawable = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_arrow_white_black_24dp,
                null,
            )
            arrowDrawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                Color.parseColor("#FFFFFF"),
                BlendModeCompat.SRC_ATOP,
            )
            supportActionBar?.setHomeAsUpIndicator(arrowDrawable)
        }
        val url = "$baseUrl/noads/noads.jpg"
        val title = getString(R.string.ads)
        this.title = title
        // A grey-accent placeholder is shown while loading. On failure the image view's background
        // turns grey, and success needs no extra work.
        Picasso.get().load(url)
            .placeholder(R.color.accent_bgrey)
            .into(
                findViewById<ImageView>(ViewIds.imageScroll),
                object : Callback {
                    override fun onSuccess() {}
                    override fun onError(e: Exception) {
                        val imageScroll = findViewById<ImageView>(ViewIds.imageScroll)
                        imageScroll.setBackgroundColor(Color.GRAY)
                    }
                },
            )
    }

    /**
     * Inflates the menu, wires the restore label and colours it and the icons for the theme. Any
     * exception is swallowed, so a failure part way leaves the menu partly styled, and the default
     * menu result is still returned.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        try {
            menuInflater.inflate(R.menu.nivlivebuy, menu)
            // The restore entry uses a custom action view, and the clickable TextView inside it is
            // what later gets recoloured.
            restoreModeView = MenuItemCompat.getActionView(menu?.findItem(R.id.restore_menu))
                .findViewById<View>(R.id.restore_mode_niv) as TextView
            val restoreModeTextView = restoreModeView
            restoreModeTextView!!.setOnClickListener { view: View ->
                onRestoreClick(
                    this,
                    view,
                )
            }
            // When AppUtils.lightTema(mode) is true, every menu icon is tinted white and the label
            // gets the white border; otherwise the label is black with the black border.
            val isLightTheme = AppUtils.lightTema(mode)
            if (isLightTheme) {
                // The do-while runs only when there is at least one item. With 2 items it tints
                // index 0, then index 1, and stops when index reaches 2.
                val menuItemCount = menu?.size() ?: 0
                var index = 0
                if (menuItemCount > 0) {
                    do {
                        val menuItem = menu?.getItem(index++)
                        val menuItemIcon = menuItem?.icon
                        if (menuItemIcon != null) {
                            // mutate() gives this icon its own drawable state, so the colour
                            // filter does not spread to other users of the same resource.
                            menuItemIcon.mutate()
                            menuItemIcon.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                ContextCompat.getColor(this, R.color.white),
                                BlendModeCompat.SRC_ATOP,
                            )
                        }
                    } while (index < menuItemCount)
                }
                restoreModeView?.setTextColor(Color.WHITE)
                restoreModeView?.setBackgroundResource(R.drawable.border_textview_white)
            } else {
                restoreModeView?.setTextColor(Color.BLACK)
                restoreModeView?.setBackgroundResource(R.drawable.border_textview_black)
            }
        } catch (e: Exception) {
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Logs a checkout-started event, swallowing any logging error so the purchase flow still
     * opens, and then launches billing.
     */
    private fun startPurchase() {
        try {
            val inAppLogger = AppEventsLogger.newLogger(this)
            inAppLogger.logEvent("fb_mobile_initiated_checkout")
        } catch (e: Exception) {
        }
        launchBillingFlow()
    }

    private fun onLaunchFailed() {}

    /**
     * onLaunchFailed runs only when no product details have arrived yet or there is no billing
     * client. Any response code from launchBillingFlow, including an error code, counts as
     * launched here.
     */
    private fun launchBillingFlow() {
        var result = false
        if (skuDetails != null) {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails!!)
                .build()
            val responseCode = billingClient?.launchBillingFlow(this, billingFlowParams)?.responseCode
            result = responseCode != null
        }
        if (!result) onLaunchFailed()
    }

    /**
     * Pending purchases must be enabled before build().
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesListener)
            .enablePendingPurchases()
            .build()
        startBillingConnection()
    }

    /**
     * The result is only acted on when setup returns OK, and a disconnect is ignored. After either
     * of those the price never loads and skuDetails stays null.
     */
    private fun startBillingConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {}
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(INAPP, "Setup Billing Done")
                    onBillingReady(this@RemoveAdsActivity)
                }
            }
        })
    }

    /**
     * Asks for details of the single no-ads product as a one-time in-app item. The answer arrives
     * asynchronously in onSkuDetailsResponse.
     */
    private fun querySkuDetails() {
        val skus = ArrayList<String>()
        skus.add(SKU_NOADS)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skus).setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(
            params.build(),
        ) { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? ->
            onSkuDetailsResponse(
                this,
                billingResult,
                skuDetailsList,
            )
        }
    }

    /**
     * A null argument is ignored. Otherwise the details are kept for launchBillingFlow before the
     * views are touched, so a failure while updating views does not block buying.
     */
    private fun showSkuDetails(skuDetails: SkuDetails?) {
        if (skuDetails != null) {
            this.skuDetails = skuDetails
            try {
                // Hides the loading spinner and shows the localized price and description from the
                // store.
                findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                findViewById<TextView>(ViewIds.priceText).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.priceText).text = skuDetails.price
                findViewById<TextView>(ViewIds.descriptionText).text = skuDetails.description
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are acted on. Pending or
     * already-acknowledged ones are logged and nothing else happens.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.v(INAPP, "handlePurchase : $purchase")
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                // The flag is written only after acknowledgement, in onAcknowledged, not at this
                // point.
                billingClient?.acknowledgePurchase(
                    acknowledgePurchaseParams,
                ) { billingResult: BillingResult ->
                    onAcknowledged(
                        this,
                        billingResult,
                    )
                }
            }
        }
    }

    // mode 2 marks a restored purchase, any other value a new one
    private fun applyNoAdsPurchase(mode: Int) {
        Log.v(INAPP, "compra_no_ads")
        // commit() writes synchronously, and dataChanged then asks the backup service to back up
        // the preferences again so the flag can survive a reinstall.
        preferencesEditor?.putBoolean("compra_noads", true)
        preferencesEditor?.commit()
        backupManager?.dataChanged()
        if (mode == 2) {
            Snackbar.make(
                findViewById<CoordinatorLayout>(ViewIds.coordinator),
                getString(R.string.restore_purchase_config),
                Snackbar.LENGTH_LONG,
            ).show()
        } else {
            Snackbar.make(
                findViewById<CoordinatorLayout>(ViewIds.coordinator),
                getString(R.string.purchase_successful),
                Snackbar.LENGTH_LONG,
            ).show()
            // Logs a fixed amount and currency, not the price shown from the store. Logging
            // failures are swallowed.
            try {
                val inAppLogger = AppEventsLogger.newLogger(this)
                inAppLogger.logPurchase(
                    BigDecimal.valueOf(9.99),
                    Currency.getInstance("USD"),
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Signed-in users are checked against users/<uid>/noads in the Realtime Database. Signed-out
     * users skip straight to the billing client's purchase list.
     */
    private fun restoreFromCloud() {
        Log.v(INAPP, "restore 1")
        try {
            val auth = FirebaseAuth.getInstance()
            val user = auth.currentUser
            if (user != null) {
                val databaseReference = FirebaseDatabase.getInstance().reference
                databaseReference.child("users").child(user.uid)
                    .child("noads")
                    .addValueEventListener(object : ValueEventListener {
                        // A stored true restores with mode 2. A false value, a missing value, a
                        // non-boolean value that reads as null, or a cancelled read all fall back
                        // to queryExistingPurchases.
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            val data = dataSnapshot
                                .getValue(Boolean::class.java)
                            if (data != null) {
                                if (data) {
                                    applyNoAds(this@RemoveAdsActivity, 2)
                                } else {
                                    onRestoreFallback(this@RemoveAdsActivity)
                                }
                            } else {
                                onRestoreFallback(this@RemoveAdsActivity)
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                            onRestoreFallback(this@RemoveAdsActivity)
                        }
                    })
            } else {
                queryExistingPurchases()
            }
        } catch (e: Exception) {
            // Exceptions from the Firebase setup calls are only logged, and no message is shown to
            // the user.
            Log.v(INAPP, e.localizedMessage)
        }
    }

    /**
     * Reads the purchases cached by the billing client synchronously. A null client or an empty
     * list shows the restore-not-found message.
     */
    private fun queryExistingPurchases() {
        val result = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
        Log.v(INAPP, result.toString())
        val items = result?.purchasesList
        if (items != null && items.isNotEmpty()) {
            for (item in items) {
                Log.v(INAPP, item.sku)
                Log.v(INAPP, item.originalJson)
                Log.v(INAPP, item.signature)
                // The first purchase whose SKU matches the no-ads product restores it and ends the
                // method, so the not-found message is skipped.
                if (item.sku == SKU_NOADS) {
                    applyNoAdsPurchase(2)
                    return
                }
            }
        }
        showPurchaseMessage(2)
    }

    /**
     * Allows long translated messages to wrap. If the text view is missing or is not a TextView,
     * the safe cast makes this do nothing.
     */
    fun Snackbar.setSnackbarMultiLine(): Snackbar {
        val snackbarView: View? = view.findViewById(R.id.snackbar_text)
        (snackbarView as? TextView)?.isSingleLine = false
        return this
    }

    /**
     * Mode 2 reports that no purchase was found to restore. Any other value reports a failed
     * purchase.
     */
    private fun showPurchaseMessage(mode: Int) {
        if (mode == 2) {
            val snackbar = Snackbar.make(
                findViewById<CoordinatorLayout>(ViewIds.coordinator),
                getString(R.string.restore_purchase_no_config),
                Snackbar.LENGTH_LONG,
            )
            snackbar.setSnackbarMultiLine()
            snackbar.show()
        } else {
            val snackbar = Snackbar.make(
                findViewById<CoordinatorLayout>(ViewIds.coordinator),
                getString(R.string.purchase_no_successful),
                Snackbar.LENGTH_LONG,
            )
            snackbar.setSnackbarMultiLine()
            snackbar.show()
        }
    }

    companion object {
        private const val INAPP = "TAG_INAPP"
        private const val SKU_NOADS = "com.pelnevio.bibleoffline_ko.item.noads"

        /**
         * Recolours the toolbar for mode 0 as the header scrolls. With verticalOffset -250, past
         * the -200 threshold, the icons turn black and the restore label gets the black border; at
         * -100 they stay white with the white border.
         */
        private fun updateToolbarForScroll(
            activity: RemoveAdsActivity,
            toolbar: Toolbar,
            layout: AppBarLayout?,
            verticalOffset: Int,
        ) {
            val drawable = ResourcesCompat.getDrawable(
                activity.resources,
                R.drawable.ic_arrow_white_black_24dp,
                null,
            )
            if (verticalOffset < -200) {
                drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#000000"),
                    BlendModeCompat.SRC_ATOP,
                )
                activity.supportActionBar?.setHomeAsUpIndicator(drawable)
                // The overflow icon is also built from the arrow drawable, with its own copy
                // tinted to match.
                val overflowDrawable = ResourcesCompat.getDrawable(
                    activity.resources,
                    R.drawable.ic_arrow_white_black_24dp,
                    null,
                )
                overflowDrawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#000000"),
                    BlendModeCompat.SRC_ATOP,
                )
                toolbar.overflowIcon = overflowDrawable
                activity.restoreModeView?.setTextColor(Color.BLACK)
                activity.restoreModeView?.setBackgroundResource(R.drawable.border_textview_black)
            } else {
                drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#FFFFFF"),
                    BlendModeCompat.SRC_ATOP,
                )
                activity.supportActionBar?.setHomeAsUpIndicator(drawable)
                // Only the expanded branch also re-enables the up arrow.
                activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
                val overflowDrawable = ResourcesCompat.getDrawable(
                    activity.resources,
                    R.drawable.ic_arrow_white_black_24dp,
                    null,
                )
                overflowDrawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    Color.parseColor("#FFFFFF"),
                    BlendModeCompat.SRC_ATOP,
                )
                toolbar.overflowIcon = overflowDrawable
                activity.restoreModeView?.setTextColor(Color.WHITE)
                activity.restoreModeView?.setBackgroundResource(R.drawable.border_textview_white)
            }
        }

        /**
         * Runs once the billing setup result is OK, starting the product-details query.
         */
        private fun onBillingReady(activity: RemoveAdsActivity) {
            activity.querySkuDetails()
        }

        /**
         * Used by the cloud restore when it finds no true flag or is cancelled.
         */
        private fun onRestoreFallback(activity: RemoveAdsActivity) {
            activity.queryExistingPurchases()
        }

        private fun applyNoAds(activity: RemoveAdsActivity, mode: Int) {
            activity.applyNoAdsPurchase(mode)
        }

        /**
         * Product details are used only when the result is OK and the list is non-empty. Each
         * entry goes to showSkuDetails, so the last one in the list is the one stored.
         */
        private fun onSkuDetailsResponse(
            activity: RemoveAdsActivity,
            billingResult: BillingResult,
            skuDetailsList: List<SkuDetails>?,
        ) {
            val responseCode = billingResult.responseCode
            if (responseCode == BillingClient.BillingResponseCode.OK &&
                skuDetailsList != null &&
                skuDetailsList.isNotEmpty()
            ) {
                for (skuDetails in skuDetailsList) {
                    Log.v(INAPP, "skuDetailsList : $skuDetailsList")
                    activity.showSkuDetails(skuDetails)
                }
            }
        }

        /**
         * Maps billing results to outcomes. OK with a list hands each purchase to handlePurchase.
         * Already-owned grants the flag as a restore. Cancelled and every other code, including OK
         * with a null list, show the purchase-failed message.
         */
        private fun onPurchasesUpdated(
            activity: RemoveAdsActivity,
            billingResult: BillingResult,
            purchases: List<Purchase>?,
        ) {
            Log.v(INAPP, "billingResult responseCode : " + billingResult.responseCode)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                purchases != null
            ) {
                for (purchase in purchases) {
                    activity.handlePurchase(purchase)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                activity.showPurchaseMessage(1)
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Treating already-owned as a restore writes the flag without any acknowledgement
                // step.
                applyNoAds(activity, 2)
            } else {
                activity.showPurchaseMessage(1)
            }
        }

        /**
         * Only an OK acknowledgement grants the flag as a new purchase, with mode 1. Any other
         * code logs the debug message and shows the purchase-failed message.
         */
        private fun onAcknowledged(
            activity: RemoveAdsActivity,
            billingResult: BillingResult,
        ) {
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            Log.v(INAPP, "response code: $responseCode")
            Log.v(INAPP, "debugMessage : $debugMessage")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                activity.applyNoAdsPurchase(1)
                Log.d(INAPP, " Update the appropriate tables/databases to grant user the items")
            } else {
                Log.w(INAPP, billingResult.debugMessage)
                activity.showPurchaseMessage(1)
            }
        }

        /**
         * Clicks on the floating button and on the buy layout behave the same.
         */
        private fun onBuyButtonClick(activity: RemoveAdsActivity, view: View) {
            activity.startPurchase()
        }

        private fun onBuyLayoutClick(activity: RemoveAdsActivity, view: View) {
            activity.startPurchase()
        }

        /**
         * Called from the restore label in the menu's action view.
         */
        private fun onRestoreClick(activity: RemoveAdsActivity, view: View) {
            activity.restoreFromCloud()
        }
    }
}
