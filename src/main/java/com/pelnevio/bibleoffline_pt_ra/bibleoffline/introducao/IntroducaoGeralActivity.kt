/*
 * Shows one book's introduction. onCreate reads the saved options and the book code, themes the
 * collapsing-toolbar screen and sets its title. loadText then fills the text view from the
 * database, and Picasso fetches the header image. Unless the no-ads purchase is saved, a banner is
 * added to the ad container and requested only once, on the container's first global layout, so
 * that loadAd can use the measured width. onPause, onResume and onDestroy pass the lifecycle on to
 * that banner, which stays null when ads are off.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat

import views.ViewIds

import database.BibleDatabaseHelper

import com.pelnevio.bibleoffline_ko.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.squareup.picasso.Picasso

import app.bible.ui.AppUtils

/**
 * Introduction of one book (extra "livro", the book code), opened from the chapter tab of the book
 * picker for the versions that have no intro screen of their own. The text is the book's row of
 * the table introducao of the installed Bible database (the last row wins, as on the A Mensagem
 * intro); the header image is getBaseUrl()/res/drawable/introducao/<code>.jpg.
 */
class IntroducaoGeralActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    private var themeMode: Int = 0
    /**
     * Defaults used when neither the intent nor the saved options give a value.
     */
    private var livro: String = "01O"
    private var versao: String = "acf"
    private var fontSize: Float = 18.0f
    private var compraNoAds: Boolean = false
    private var adView: AdView? = null
    /**
     * Guards the global layout listener, which runs on every layout pass, so that loadAd is called
     * once.
     */
    private var adLoaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        themeMode = prefs?.getInt("modo", 0) ?: 0
        versao = prefs?.getString("versaob", getString(R.string.versaob)) ?: "acf"
        compraNoAds = prefs?.getBoolean("compra_noads", false) ?: false
        fontSize = prefs?.getFloat("fonte", 18.0f) ?: 18.0f
        // The "livro" extra wins over the saved "livro" option; with neither, the book is "01O".
        livro = intent.getStringExtra("livro") ?: prefs?.getString("livro", "01O") ?: "01O"

        // The screen sets its own Toolbar, so its theme has no window action bar.
        if (themeMode >= 1) {
            // Must run before setContentView so that the inflated views take the chosen theme;
            // mode 0 keeps the manifest theme.
            setTheme(AppUtils.getThemeResId(themeMode, false))
        }
        setContentView(R.layout.activity_introducao_msg)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val collapsingToolbar = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        // Mode 0 gets a black collapsed title and every other mode a white one; the expanded title
        // is always white, over the header image.
        collapsingToolbar.setCollapsedTitleTextColor(if (themeMode == 0) Color.BLACK else Color.WHITE)
        collapsingToolbar.setExpandedTitleColor(Color.WHITE)

        // The book code is turned into an index into the version's book-name list, so the code
        // must map to an index inside that list.
        title = AppUtils.langlivros(versao, this)[AppUtils.bookIndex(livro)]
        loadText()
        Picasso.get().load(AppUtils.getBaseUrl() + "/res/drawable/introducao/" + livro + ".jpg")
            .into(findViewById<ImageView>(ViewIds.headerImage))

        if (!compraNoAds) {
            adView = AdView(this).apply {
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        this@IntroducaoGeralActivity.findViewById<FrameLayout>(ViewIds.adContainer).setBackgroundColor(Color.BLACK)
                    }
                }
            }
            // The ad container is looked up by id each time; the listener below stays registered
            // after the first call.
            findViewById<FrameLayout>(ViewIds.adContainer).addView(adView)
            findViewById<FrameLayout>(ViewIds.adContainer).viewTreeObserver.addOnGlobalLayoutListener {
                if (!adLoaded) {
                    adLoaded = true
                    loadAd()
                }
            }
        }
    }

    private fun loadText() {
        var text = ""
        val dbHelper = BibleDatabaseHelper(this)
        try {
            dbHelper.createDatabase()
            dbHelper.openDatabase()
            val cursor = dbHelper.writableDatabase.query("introducao", arrayOf("texto"), "livro = ?", arrayOf(livro), null, null, null)
            // Every matching row overwrites text, so the last row wins, and a null column gives an
            // empty string.
            while (cursor.moveToNext()) {
                text = cursor.getString(0) ?: ""
            }
            cursor.close()
        } catch (e: Exception) {
            // A version without introductions has no table introducao: the page stays empty.
            Log.v("introducao", e.toString())
        } finally {
            // Runs whether the query worked or threw, so the helper is closed on both paths.
            dbHelper.close()
        }
        val introText = findViewById<TextView>(ViewIds.introText)
        // Six line breaks are appended after the text, leaving empty space below it. With no row,
        // the view holds only those breaks.
        introText.text = HtmlCompat.fromHtml("$text<br><br><br><br><br><br>", HtmlCompat.FROM_HTML_MODE_LEGACY)
        introText.textSize = fontSize
    }

    private fun loadAd() {
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        // The container width is in pixels. If layout has not measured it yet (0), the screen
        // width is used instead.
        var adWidthPixels = findViewById<FrameLayout>(ViewIds.adContainer).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        adView!!.adUnitId = getString(R.string.banner_versoes)
        // Pixels divided by density give dp: for example, 1080 px at density 2.75 is 392.7,
        // truncated to a 392 dp adaptive banner.
        adView!!.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (adWidthPixels / outMetrics.density).toInt()))
        adView!!.loadAd(AdRequest.Builder().build())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves like the back key.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }
}
