/*
 * Sells one in-app item through Play Billing and restores it from either a Firebase user record or
 * the Play purchase cache. onCreate sets the theme from the "modo" preference, builds the
 * collapsing toolbar and images, then connects the billing client; a successful connection queries
 * the item's details, which fill the price label and the skuDetails field. A checkout click
 * launches the billing flow with that field, and purchase updates flow through handlePurchase and
 * acknowledgement into grantPurchase. grantPurchase stores "compra_msg", requests a backup, shows
 * a snackbar and opens LangNewActivity. The restore control exists only after the options menu is
 * inflated, so scroll tinting and restore clicks depend on that order.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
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
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.MenuItemCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.bible.ui.AppUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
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

class BuyMsgActivity : AppCompatActivity() {

    /**
     * Preferences file "Options" holds both the theme mode read in onCreate and the purchase flag
     * written by grantPurchase, through the shared prefsEditor below.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode: 0 keeps the default theme and enables scroll-driven toolbar tinting, while any
     * value of 1 or more applies AppUtils.themeForMode and a fixed white up arrow.
     */
    private var mode: Int = 0
    private var billingClient: BillingClient? = null
    /**
     * Stays null until onSkuDetailsResponse delivers the item; until then a checkout click reaches
     * launchBillingFlow but opens no purchase screen.
     */
    private var skuDetails: SkuDetails? = null
    /**
     * Restore button inside the menu action view; null until onCreateOptionsMenu runs, so earlier
     * scroll callbacks leave it untouched through the safe calls.
     */
    private var restoreModeView: TextView? = null
    private val baseUrl = AppUtils.getBaseUrl()

    /**
     * Routes every purchase result from the billing client into onPurchasesUpdated.
     */
    private val purchasesListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        // The ?: 1 fallback applies only when prefs is null; a missing "modo" key yields 0.
        mode = prefs?.getInt("modo", 0) ?: 1
        prefs?.getString("versaob", getString(R.string.versaob))
        // setTheme must run before setContentView so the inflated views pick up the theme.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, false))
        }
        setContentView(R.layout.activity_buy_msg)
        AppUtils.applySettings()
        setupToolbar()
        loadIntroImages()

        // The floating button and the linear layout both start the same checkout path.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { startCheckout() }
        findViewById<LinearLayout>(R.id.layout_linearlayout).setOnClickListener { startCheckout() }
        initBillingClient()
    }

    /**
     * The analytics event is wrapped in try so a logging failure cannot block the billing flow
     * that follows.
     */
    private fun startCheckout() {
        try {
            AppEventsLogger.newLogger(this).logEvent("fb_mobile_initiated_checkout")
        } catch (e: Exception) {
            // ignore
        }
        launchBillingFlow()
    }

    /**
     * responseCode is null when skuDetails has not arrived or billingClient is null; in that case
     * nothing is launched and only a log line is written. Any non-null code, success or not, is
     * left to onPurchasesUpdated.
     */
    private fun launchBillingFlow() {
        val sku = skuDetails
        val responseCode = if (sku != null) {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(sku)
                .build()
            billingClient?.launchBillingFlow(this, billingFlowParams)?.responseCode
        } else {
            null
        }
        if (responseCode == null) {
            logRestoreStepTwo()
        }
    }

    /**
     * Fills the two app bar image views from the remote base URL; image 2 goes into appbarimage1
     * and image 1 into appbarimage2.
     */
    private fun loadIntroImages() {
        val url2 = "$baseUrl/mensagem/2.jpg"
        Picasso.get().load(url2).into(findViewById<ImageView>(R.id.appbarimage1))
        val url1 = "$baseUrl/mensagem/1.jpg"
        Picasso.get().load(url1).into(findViewById<ImageView>(R.id.appbarimage2))
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
            // ignore
        }
        val collapsingToolbar = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        // Mode 0 starts with white expanded and black collapsed titles and recolours the icons as
        // the bar scrolls; other modes keep everything white.
        if (mode == 0) {
            collapsingToolbar.setCollapsedTitleTextColor(Color.BLACK)
            collapsingToolbar.setExpandedTitleColor(Color.WHITE)
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBar, verticalOffset ->
                updateToolbarForScroll(toolbar, appBar, verticalOffset)
            })
        } else {
            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE)
            collapsingToolbar.setExpandedTitleColor(Color.WHITE)
            val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
            // SRC_ATOP with white replaces the arrow's visible pixels with white while keeping its
            // shape.
            upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#FFFFFF"), BlendModeCompat.SRC_ATOP)
            supportActionBar?.setHomeAsUpIndicator(upArrow)
        }
        val bImg = "$baseUrl/res/drawable/introducao/msgpt.jpg"
        val msgbiblia = getString(R.string.msgbiblia)
        title = msgbiblia
        Picasso.get().load(bImg)
            .placeholder(R.color.accent_bgrey)
            .into(findViewById<ImageView>(R.id.bcg_image), object : Callback {
                override fun onSuccess() {}
                override fun onError(e: Exception) {
                    findViewById<ImageView>(R.id.bcg_image).setBackgroundColor(Color.GRAY)
                }
            })
    }

    /**
     * Tints the up arrow, overflow icon and restore button by scroll depth. For example, an offset
     * of -250 is below -200, so all three turn black for the collapsed light bar; -100 keeps them
     * white over the image.
     */
    private fun updateToolbarForScroll(toolbar: Toolbar, appBarLayout: AppBarLayout, verticalOffset: Int) {
        // A fresh drawable is fetched on every offset change, so the tint never leaks into a
        // shared instance.
        val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
        if (verticalOffset < -200) {
            upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#000000"), BlendModeCompat.SRC_ATOP)
            supportActionBar?.setHomeAsUpIndicator(upArrow)
            val overflowIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
            overflowIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#000000"), BlendModeCompat.SRC_ATOP)
            toolbar.overflowIcon = overflowIcon
            restoreModeView?.setTextColor(Color.BLACK)
            restoreModeView?.setBackgroundResource(R.drawable.border_textview_black)
        } else {
            upArrow?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#FFFFFF"), BlendModeCompat.SRC_ATOP)
            supportActionBar?.setHomeAsUpIndicator(upArrow)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            val overflowIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
            overflowIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.parseColor("#FFFFFF"), BlendModeCompat.SRC_ATOP)
            toolbar.overflowIcon = overflowIcon
            restoreModeView?.setTextColor(Color.WHITE)
            restoreModeView?.setBackgroundResource(R.drawable.border_textview_white)
        }
    }

    /**
     * A code of 2 means a restore found nothing; any other code shows the generic failed-purchase
     * message.
     */
    private fun showPurchaseMessage(response: Int) {
        if (response == 2) {
            Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.restore_purchase_no_config), Snackbar.LENGTH_LONG).apply {
                makeSnackbarMultiline()
            }.show()
        } else {
            Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.purchase_no_successful), Snackbar.LENGTH_LONG).apply {
                makeSnackbarMultiline()
            }.show()
        }
    }

    /**
     * Code 2 marks a restore or an already-owned item, and code 1 marks a newly acknowledged
     * purchase; only code 1 logs a purchase event. Both cases persist the flag and open the
     * language screen.
     */
    private fun grantPurchase(response: Int) {
        prefsEditor?.putBoolean("compra_msg", true)
        // commit writes synchronously, so the flag is on disk before BackupManager is told the
        // data changed.
        prefsEditor?.commit()
        backupManager?.dataChanged()
        if (response == 2) {
            Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.restore_purchase), Snackbar.LENGTH_LONG).show()
        } else {
            Snackbar.make(findViewById<CoordinatorLayout>(R.id.coordinator), getString(R.string.purchase_successful), Snackbar.LENGTH_LONG).show()
            try {
                val logger = AppEventsLogger.newLogger(this)
                // Logs a fixed amount of 9.99 USD rather than the price read from skuDetails.
                logger.logPurchase(BigDecimal.valueOf(9.99), Currency.getInstance("USD"))
            } catch (e: Exception) {
                // ignore
            }
        }
        openLangActivity()
    }

    private fun openLangActivity() {
        val intent = Intent(this, LangNewActivity::class.java)
        // The "versaodownload" extra tells LangNewActivity which item to download, "msgpt".
        intent.putExtra("versaodownload", "msgpt")
        startActivity(intent)
    }

    private fun handlePurchase(purchase: Purchase) {
        Log.v("TAG_INAPP", "handlePurchase : $purchase")
        // Only completed purchases that are not yet acknowledged are acknowledged; pending or
        // already acknowledged ones cause no action here. The grant happens only after
        // acknowledgement succeeds, in onPurchaseAcknowledged.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    onPurchaseAcknowledged(billingResult)
                }
            }
        }
    }

    private fun logRestoreStepTwo() {
        Log.v("Restore Function", "2")
    }

    /**
     * Requests details for the single in-app item ID; the answer arrives asynchronously in
     * onSkuDetailsResponse.
     */
    private fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("com.pelnevio.bibleoffline_ko.item.msgpt")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(params.build(), SkuDetailsResponseListener { billingResult, skuDetailsList ->
            onSkuDetailsResponse(billingResult, skuDetailsList)
        })
    }

    // Checks the signed-in user's record first, then falls back to the Play purchase history.
    private fun restoreFromFirebase() {
        // Outcomes: a stored true grants with code 2; false, a missing value, a cancelled read or
        // no signed-in user all fall back to restoreInAppPurchases; an exception thrown while
        // setting up the read is only logged.
        Log.v("Restore", "click")
        try {
            val user = FirebaseAuth.getInstance().currentUser
            if (user != null) {
                FirebaseDatabase.getInstance().reference
                    .child("users")
                    .child(user.uid)
                    .child("msgpt")
                    .addValueEventListener(object : ValueEventListener {
                        override fun onCancelled(databaseError: DatabaseError) {
                            restoreInAppPurchases()
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            val purchase = dataSnapshot.getValue(Boolean::class.java)
                            if (purchase != null) {
                                if (purchase) {
                                    grantPurchase(2)
                                } else {
                                    restoreInAppPurchases()
                                }
                            } else {
                                restoreInAppPurchases()
                            }
                        }
                    })
            } else {
                restoreInAppPurchases()
            }
        } catch (e: Exception) {
            Log.v("Restore", e.localizedMessage)
        }
    }

    /**
     * Reads the purchases held by the billing client for in-app items and grants with code 2 on
     * the first matching item ID. An empty list, a null result or no match ends in the
     * restore-not-found snackbar.
     */
    private fun restoreInAppPurchases() {
        Log.v("Restore Function", "1")
        val result = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
        val completePurchase = result?.purchasesList
        if (completePurchase != null && completePurchase.size > 0) {
            for (purchase in completePurchase) {
                if (purchase.sku == "com.pelnevio.bibleoffline_ko.item.msgpt") {
                    grantPurchase(2)
                    return
                }
            }
        }
        showPurchaseMessage(2)
    }
    /**
     * The Play Billing library requires enablePendingPurchases before build.
     */
    private fun initBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesListener)
            .enablePendingPurchases()
            .build()
        startBillingConnection()
    }

    /**
     * Item details are queried only after setup reports OK; on any other result the progress bar
     * stays visible and skuDetails stays null.
     */
    private fun startBillingConnection() {
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("TAG_INAPP", "Setup Billing Done")
                    querySkuDetails()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Stores the details for checkout and swaps the progress bar for the formatted price. Null
     * input leaves both the field and the UI unchanged.
     */
    private fun showSkuPrice(skuDet: SkuDetails?) {
        if (skuDet != null) {
            skuDetails = skuDet
            try {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<TextView>(R.id.itemprice).visibility = View.VISIBLE
                findViewById<TextView>(R.id.itemprice).text = skuDet.price
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    /**
     * Each entry overwrites skuDetails in turn, so the last one in the list is the one checkout
     * uses.
     */
    private fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
            for (skuDetails in skuDetailsList) {
                Log.v("TAG_INAPP", "skuDetailsList : $skuDetailsList")
                showSkuPrice(skuDetails)
            }
        }
    }

    /**
     * Example: OK with a null list matches no case, so it reaches else and shows the
     * failed-purchase snackbar. ITEM_ALREADY_OWNED grants directly with code 2, without
     * acknowledging.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        Log.v("TAG_INAPP", "billingResult responseCode : ${billingResult.responseCode}")
        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null -> {
                for (purchase in list) {
                    handlePurchase(purchase)
                }
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                showPurchaseMessage(1)
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                grantPurchase(2)
            }
            else -> {
                showPurchaseMessage(1)
            }
        }
    }

    /**
     * OK grants with code 1, so the purchase snackbar and the analytics purchase event appear only
     * after Play confirms acknowledgement.
     */
    private fun onPurchaseAcknowledged(billingResult: BillingResult) {
        val responseCodeStr = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.v("TAG_INAPP", "response code: $responseCodeStr")
        Log.v("TAG_INAPP", "debugMessage : $debugMessage")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            grantPurchase(1)
            Log.d("TAG_INAPP", " Update the appropriate tables/databases to grant user the items")
        } else {
            Log.w("TAG_INAPP", billingResult.debugMessage)
            showPurchaseMessage(1)
        }
    }

    /**
     * Allows the snackbar text to wrap onto several lines instead of being cut off at one line.
     */
    fun Snackbar.makeSnackbarMultiline() = apply {
        (view.findViewById<View>(R.id.snackbar_text) as? TextView)?.setSingleLine(false)
    }

    /**
     * Any failure while building the menu is swallowed, leaving restoreModeView null and the
     * restore button inactive.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        try {
            menuInflater.inflate(R.menu.nivlivebuy, menu)
            val restoreMenuItem = menu?.findItem(R.id.restore_menu)
            val restoreActionView = MenuItemCompat.getActionView(restoreMenuItem)
            // The action view's TextView becomes the restore control that updateToolbarForScroll
            // recolours later.
            restoreModeView = restoreActionView.findViewById<View>(R.id.restore_mode_niv) as TextView
            restoreModeView?.setOnClickListener { restoreFromFirebase() }
            val lightTheme = AppUtils.lightTema(mode)
            if (lightTheme) {
                val size = menu?.size() ?: 0
                for (i in 0 until size) {
                    val item = menu?.getItem(i)
                    val drawable = item?.icon
                    if (drawable != null) {
                        // mutate gives this icon its own drawable state, so the white filter does
                        // not spread to other uses of the same resource.
                        drawable.mutate()
                        drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(this, R.color.white), BlendModeCompat.SRC_ATOP)
                    }
                }
                restoreModeView?.setTextColor(Color.WHITE)
                restoreModeView?.setBackgroundResource(R.drawable.border_textview_white)
            } else {
                restoreModeView?.setTextColor(Color.BLACK)
                restoreModeView?.setBackgroundResource(R.drawable.border_textview_black)
            }
        } catch (e: Exception) {
            // ignore
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
