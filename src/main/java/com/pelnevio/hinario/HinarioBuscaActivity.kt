/*
 * Hymnal search screen. Radio buttons pick which hymnal to search, stored under "hino" as "cc",
 * "nc", "hcc" or "adv". A submitted query is saved as "textpesq" with "realpesq" set to true
 * before HinarioBuscaResultActivity opens, so the results screen depends on these being written
 * first. Unless the "compra_noads" flag is set, an adaptive banner is added to the ad container
 * and loaded once that container has been laid out. Because the banner view is created only in
 * that case, every lifecycle method checks whether it exists before touching it.
 */
package com.pelnevio.hinario

import android.app.SearchManager
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_ko.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import hinarioviews.HinarioViewIds
import base.LocaleWrapper

class HinarioBuscaActivity : AppCompatActivity() {

    private var hino: String? = null
    private var mode: Int = 0
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Set from "compra_noads"; ads are created only when this is exactly false.
     */
    private var noAds: Boolean? = null
    /**
     * Left uninitialized when ads are off; the lifecycle methods check isInitialized before using
     * it.
     */
    private lateinit var adView: AdView
    /**
     * Guards the global layout listener, which runs on every layout pass, so the ad request is
     * sent only once.
     */
    private var adLoaded = false

    /**
     * Shared by all four radio buttons: it writes the code of whichever button is checked, then
     * commits synchronously and tells BackupManager the preferences changed. If none is checked,
     * "hino" is left unchanged.
     */
    private val radioHinoClassicClick = object : View.OnClickListener {
        override fun onClick(view: View) {
            val radioC: RadioButton = findViewById(HinarioViewIds.radioCc)
            if (radioC.isChecked) {
                prefsEditor!!.putString("hino", "cc")
            }
            val radioN: RadioButton = findViewById(HinarioViewIds.radioNc)
            if (radioN.isChecked) {
                prefsEditor!!.putString("hino", "nc")
            }
            val radioH: RadioButton = findViewById(HinarioViewIds.radioHcc)
            if (radioH.isChecked) {
                prefsEditor!!.putString("hino", "hcc")
            }
            val radioA: RadioButton = findViewById(HinarioViewIds.radioAdv)
            if (radioA.isChecked) {
                prefsEditor!!.putString("hino", "adv")
            }
            this@HinarioBuscaActivity.prefsEditor!!.commit()
            this@HinarioBuscaActivity.backupManager!!.dataChanged()
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // The locale is applied here, before onCreate inflates anything, so strings and layouts
        // load in that locale.
        LocaleWrapper.setLocale(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        hino = prefs?.getString("hino", "cc")
        noAds = prefs?.getBoolean("compra_noads", false)
        // prefs was just assigned by getSharedPreferences, so the non-null assertion holds here.
        mode = prefs?.getInt("modo", 0)!!
        if (mode >= 1) {
            setTheme(AppUtils.themeFor(mode, true))
        }
        setContentView(com.pelnevio.bibleoffline_ko.hinario.R.layout.activity_hinario_busca)

        // The "adv" button is made invisible but still keeps its space, and it can still be
        // checked below if "hino" holds "adv".
        val radioClassic: RadioButton = findViewById(HinarioViewIds.radioAdv)
        radioClassic.visibility = View.INVISIBLE

        prefs?.getInt("pconf", 0)
        // "hino" defaults to "cc"; a stored value that matches none of the four codes leaves every
        // button unchecked.
        if (hino!!.contentEquals("cc")) {
            val radioC: RadioButton = findViewById(HinarioViewIds.radioCc)
            radioC.isChecked = true
        }
        if (hino!!.contentEquals("nc")) {
            val radioN: RadioButton = findViewById(HinarioViewIds.radioNc)
            radioN.isChecked = true
        }
        if (hino!!.contentEquals("hcc")) {
            val radioH: RadioButton = findViewById(HinarioViewIds.radioHcc)
            radioH.isChecked = true
        }
        if (hino!!.contentEquals("adv")) {
            val radioA: RadioButton = findViewById(HinarioViewIds.radioAdv)
            radioA.isChecked = true
        }

        val radioC: RadioButton = findViewById(HinarioViewIds.radioCc)
        radioC.setOnClickListener(radioHinoClassicClick)
        val radioN: RadioButton = findViewById(HinarioViewIds.radioNc)
        radioN.setOnClickListener(radioHinoClassicClick)
        val radioH: RadioButton = findViewById(HinarioViewIds.radioHcc)
        radioH.setOnClickListener(radioHinoClassicClick)
        val radioA: RadioButton = findViewById(HinarioViewIds.radioAdv)
        radioA.setOnClickListener(radioHinoClassicClick)

        if (noAds == false) {
            adView = AdView(this@HinarioBuscaActivity)
            adView.adListener = object : AdListener() {

                override fun onAdLoaded () {
                    // The container turns black only after a banner has actually loaded.
                    this@HinarioBuscaActivity.findViewById<FrameLayout>(HinarioViewIds.adContainer).setBackgroundColor(Color.BLACK)
                }
            }
            findViewById<FrameLayout>(HinarioViewIds.adContainer).apply { addView(adView) }
            // Load the ad once, after the container has been laid out
            findViewById<FrameLayout>(HinarioViewIds.adContainer).viewTreeObserver.addOnGlobalLayoutListener {
                if (!adLoaded) {
                    adLoaded = true
                    loadAd()
                }
            }
        }

        title = getString(R.string.hinarios_menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(com.pelnevio.bibleoffline_ko.hinario.R.menu.busca_menu, menu)

        // Tint the menu icons white when a light theme is set
        val isItLight = AppUtils.lightTema(mode)
        // On light themes the action bar icons are tinted white; mutate keeps the tint from
        // changing the same drawable in other places.
        if (isItLight) {
            val size = menu!!.size()
            if (size > 0) {
                for (i in 0 until size) {
                    val item = menu.getItem(i)
                    val drawable = item.icon
                    if (drawable != null) {
                        drawable.mutate()
                        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        }

        // Associate the search view with the searchable configuration
        val searchItem = menu?.findItem(com.pelnevio.bibleoffline_ko.hinario.R.id.action_search)
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        // Shows the search field expanded and focused instead of as a collapsed icon.
        searchView.setIconifiedByDefault(false)
        searchView.requestFocus()
        searchView.queryHint = getString(R.string.search_hint)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(componentName))

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // The query and flag are committed before the results activity starts, so that
            // activity can read them. Returning false also lets SearchView carry out its own
            // default submit handling.
            override fun onQueryTextSubmit(query: String): Boolean {
                prefsEditor!!.putString("textpesq", query)
                prefsEditor!!.putBoolean("realpesq", true)
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
                val i = Intent(this@HinarioBuscaActivity, HinarioBuscaResultActivity::class.java)
                startActivity(i)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            // The Up/Home button is handled the same way as the system Back action.
            this.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The container width in pixels is converted to dp for the adaptive banner. For example, 1080
     * px at density 2.75 gives 392.7, which toInt truncates to 392 dp. If the container has not
     * been measured yet, the full screen width is used instead.
     */
    private val adSize: AdSize
        get() {

            // Determine the screen width (less decorations) to use for the ad width.
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density

            var adWidthPixels = findViewById<FrameLayout>(HinarioViewIds.adContainer).width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }

            val adWidth = (adWidthPixels / density).toInt()

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    /**
     * The banner is paused before super.onPause and resumed after super.onResume, so it is active
     * only while the activity is.
     */
    override fun onPause() {
        if (this::adView.isInitialized) {
            adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (this::adView.isInitialized) {
            adView.resume()
        }
    }

    override fun onDestroy() {
        if (this::adView.isInitialized) {
            // The banner is destroyed before the activity is torn down, releasing its resources.
            adView.destroy()
        }

        super.onDestroy()
    }

    /**
     * Runs once from the layout listener; the ad unit id comes from a string resource, and the
     * size is read at this moment, after layout.
     */
    private fun loadAd() {

        adView.adUnitId = getString(R.string.banner_buscahinarios)
        adView.adSize = adSize

        // Initiate a generic request to load it with an ad.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Clears the saved search text by committing an empty "textpesq" and notifying BackupManager;
     * "realpesq" is left unchanged.
     */
    private val clearSearchText = View.OnClickListener {
        //Save preference
        prefsEditor!!.putString("textpesq", "")
        prefsEditor!!.commit()
        backupManager!!.dataChanged()
    }

}
