/*
 * Shows a grid of store entries built from the "lojajfa" Firebase Remote Config JSON, and sends
 * taps either to purchase screens or to AppUtils.openItem. onCreate reads the saved theme mode,
 * sets up the layout manager, and calls loadRemoteConfig to fill destaques before handing that
 * list to DestaqueAdapter. The order matters because destaques is lateinit and is first assigned
 * in loadRemoteConfig. Banner loading waits for the container's layout so getAdSize can measure
 * its width. The lifecycle overrides pass pause, resume and destroy to the AdView only once it
 * exists.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lojajfa

import app.adapter.DestaqueAdapter
import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import views.ViewIds
import app.model.DestaqueModel
import model.LojaJfaConfig
import app.bible.ui.AppUtils
import java.util.Locale

class LojaJFAActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    /**
     * Theme index read from the "modo" preference; 0 keeps the theme declared for the activity.
     */
    private var mode: Int = 0
    private var adsFlag: Boolean? = null
    private lateinit var destaques: MutableList<DestaqueModel>
    lateinit var lojajfa_cod: ArrayList<String>
    lateinit var lojajfa_link: ArrayList<String>
    lateinit var lojajfa_title: ArrayList<String>
    lateinit var lojajfa_subtitle: ArrayList<String>
    private lateinit var adView: AdView
    // Evita carregar o banner mais de uma vez.
    private var adLoadRequested = false

    private lateinit var firebaseAnalytics: FirebaseAnalytics


    /**
     * Parses the remote JSON into four parallel lists and builds one DestaqueModel per code, with
     * the code used as both the third and fifth constructor argument. A missing key yields an
     * empty string, which Gson turns into null, so the lists stay uninitialized.
     */
    private fun loadRemoteConfig() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val lojajfaJson = if (firebaseRemoteConfig.getString("lojajfa").isNotEmpty()) {
            firebaseRemoteConfig.getString("lojajfa")
        } else ""
        val lcod: LojaJfaConfig? = Gson().fromJson(lojajfaJson, LojaJfaConfig::class.java)
        if (lcod != null) {
            lojajfa_cod = lcod.lojajfa_cod
            lojajfa_link = lcod.lojajfa_link
            lojajfa_title = lcod.lojajfa_title
            lojajfa_subtitle = lcod.lojajfa_subtitle
        }
        // carrega dados
        destaques = ArrayList<DestaqueModel>()
        // destaques is reset before this check, so the adapter always gets a list, possibly empty.
        // The link, title and subtitle lists are indexed with the same i and must be at least as
        // long as lojajfa_cod.
        if (!this::lojajfa_cod.isInitialized || lojajfa_cod.size < 1) return
        val currentLanguage = Locale.getDefault().language
        for (i in 0 until lojajfa_cod.size) {
            val cod = lojajfa_cod[i]
            destaques.add(DestaqueModel(lojajfa_link[i], lojajfa_title[i], cod, lojajfa_subtitle[i], cod))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        val prefsEdit = prefs?.edit()
        adsFlag = true
        mode = prefs?.getInt("modo", 0) ?: 0
        val texto = prefs?.getString("versaob", getString(R.string.versaob))
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // setTheme must run before setContentView to affect the inflated views.
        if (mode >= 1) {
            setTheme(AppUtils.themeFor(mode, adsFlag))
        }

        setContentView(R.layout.activity_devocionais)

        val mRecyclerView = findViewById<RecyclerView>(ViewIds.devocionaisRecycler)
        mRecyclerView.setHasFixedSize(true)
        // Two columns in landscape, one otherwise. The vertical orientation set next matches
        // GridLayoutManager's default.
        val mLayoutManager =
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                GridLayoutManager(this, 2)
            else GridLayoutManager(this, 1)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.layoutManager = mLayoutManager
        // init data
        loadRemoteConfig()

        findViewById<RecyclerView>(ViewIds.devocionaisRecycler).adapter = DestaqueAdapter(destaques, this,
            object : (DestaqueModel, Int) -> Unit {
                // Each tap logs a "lojajfa" analytics event with the item's tipo as ITEM_ID, then
                // dispatches on tipo.
                override fun invoke(itemDto: DestaqueModel, i: Int) {
                    val bundle = Bundle()
                    bundle.putString(
                        FirebaseAnalytics.Param.ITEM_ID,
                        itemDto.tipo
                    )
                    firebaseAnalytics.logEvent("lojajfa", bundle)
                    val tipo = itemDto.tipo
                    // contentEquals is an exact, case-sensitive match, so a tipo of "NoAds" falls
                    // through to openItem.
                    if (tipo.contentEquals("noads")) {
                        val intent = Intent(this@LojaJFAActivity, RemoveAdsActivity::class.java)
                        startActivity(intent)
                    } else if (tipo.contentEquals("apostolica")) {
                        val intent = Intent(this@LojaJFAActivity, SubApostolicaActivity::class.java)
                        startActivity(intent)
                    } else if (tipo.contentEquals("msgpt")) {
                        val intent = Intent(this@LojaJFAActivity, BuyMsgActivity::class.java)
                        startActivity(intent)
                    } else if (tipo.contentEquals("nivlive")) {
                        val intent = Intent(this@LojaJFAActivity, NivLiveBuyActivity::class.java)
                        startActivity(intent)
                    } else {
                        AppUtils.openItem(this@LojaJFAActivity, itemDto.link, itemDto.title)
                    }
                }
            }
        )
        setTitle(getString(R.string.lojajfa))

        // load adView
        if (adsFlag==false) {
            // The AdView is created in code and added to the container. The listener only turns
            // the container background black once an ad has loaded.
            adView = AdView(this)
            findViewById<FrameLayout>(ViewIds.adViewContainer).addView(adView)
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    findViewById<FrameLayout>(ViewIds.adViewContainer).setBackgroundColor(Color.BLACK)
                }
            })

            // Dispara o load no layout do container.
            findViewById<FrameLayout>(ViewIds.adViewContainer).getViewTreeObserver()
                .addOnGlobalLayoutListener {
                    // Garante que o banner seja requisitado apenas uma vez.
                    if (!adLoadRequested) {
                        // The flag is set before loading because the global layout listener runs
                        // on every layout pass and is never removed. Later passes do nothing.
                        adLoadRequested = true
                        loadBannerAd()
                    }
                }
        }


    }

    /**
     * Converts the container width from pixels to dp for the adaptive banner. A width of 0, as
     * before the container is measured, falls back to the screen width. For example, 1080 px at
     * density 2.75 gives 392 dp after truncation.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels: Float =
            (findViewById<FrameLayout>(ViewIds.adViewContainer).getWidth()).toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * The ad unit ID and size must be set before loadAd. getAdSize reads the container width,
     * which is why this runs from the layout listener.
     */
    private fun loadBannerAd() {
        // START LOAD ADS
        adView.setAdUnitId(getString(R.string.banner_devocionais))
        adView.setAdSize(getAdSize())
        // Cria um pedido de anúncio.
        val adRequest: AdRequest = AdRequest.Builder().build()
        // Inicia o carregamento do anúncio.
        adView.loadAd(adRequest)
        // END LOAD ADS
    }

    override fun onDestroy() {
        super.onDestroy()
        // adView is assigned only in the banner branch of onCreate, so every lifecycle call checks
        // isInitialized first.
        if (this::adView.isInitialized) {
            adView.destroy()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.getItemId()
        // The toolbar's home button behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        if (this::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onResume() {
        // The AdView is resumed before super.onResume, while onPause pauses it after
        // super.onPause.
        if (this::adView.isInitialized) {
            adView.resume()
        }
        super.onResume()
    }
}
