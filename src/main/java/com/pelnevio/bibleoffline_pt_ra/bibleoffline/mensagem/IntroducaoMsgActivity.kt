/*
 * Shows either a book introduction or a preface, read from the database that BibleDatabaseHelper
 * opens, under a collapsing header with a picture and an optional banner ad. onCreate reads the
 * "Options" preferences and applies the theme before inflating the layout. It then takes the
 * "tipo" extra, which selects the table that loadText reads. Ads are added only when the purchase
 * flag is false, and loading waits for a global layout pass so the container's width is known.
 * onPause, onResume and onDestroy pass lifecycle events on to the AdView when it exists.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem

import androidx.core.content.res.ResourcesCompat

import android.app.backup.BackupManager
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import views.ViewIds

import database.BibleDatabaseHelper

import com.pelnevio.bibleoffline_ko.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.squareup.picasso.Picasso

import app.bible.ui.AppUtils

import java.io.IOException

class IntroducaoMsgActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    /**
     * Value 0 keeps the layout's own theme and uses the scroll-driven icon tint. Any value of 1 or
     * more applies the theme from AppUtils.getThemeResId and uses white toolbar colours.
     */
    private var themeMode: Int = 0
    private var dbHelper: BibleDatabaseHelper? = null
    private var cursor: Cursor? = null
    lateinit var livros: Array<String>
    private var compraNoAds: Boolean = false
    private var adView: AdView? = null
    private var adLoaded: Boolean = false
    /**
     * Book code used both as the query argument for the introducao table and as the header image
     * file name.
     */
    private var livro: String = "01O"
    private var versao: String = "acf"
    private var fontSize: Float = 18.0f
    /**
     * Any value other than "introducao" makes loadText read the prefacio table, but only the exact
     * value "prefacio" switches the header title and image.
     */
    private var contentType: String = "introducao"

    /**
     * Must run after setContentView and after contentType is set, because it picks the table from
     * contentType and writes into the layout's text view.
     */
    private fun loadText() {
        dbHelper = BibleDatabaseHelper(this)
        try {
            dbHelper!!.createDatabase()
        } catch (e: IOException) {
        }
        try {
            dbHelper!!.openDatabase()
        } catch (e: SQLException) {
        }
        val db = dbHelper!!.writableDatabase
        // Introductions are filtered by the current book. The preface query has an empty
        // selection, so it returns every row of the table.
        cursor = if (contentType == "introducao") {
            db.query("introducao", arrayOf("texto"), "livro = ?", arrayOf(livro), null, null, null)
        } else {
            db.query("prefacio", arrayOf("texto"), "", null, null, null, null)
        }
        val qtd = cursor!!.count
        var str = ""
        // The text of the last row is the one shown
        if (qtd > 0) {
            // Walks positions 0 to qtd-1 and overwrites str each time. For qtd = 3 it reads rows
            // 0, 1 and 2 and keeps row 2. A null column gives an empty string, and with zero rows
            // str stays empty.
            var x = 0
            while (true) {
                cursor!!.moveToPosition(x)
                str = cursor!!.getString(0) ?: ""
                x++
                if (x >= qtd) {
                    break
                }
            }
        }
        cursor!!.close()
        dbHelper!!.close()

        // The trailing line breaks add blank space after the text, so its end can scroll clear of
        // the bottom of the screen.
        val displayText = "$str<br><br><br><br><br><br>"

        // API 24 and above use the overload that takes flags. Older versions only have the
        // deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(ViewIds.introText).text = Html.fromHtml(displayText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            findViewById<TextView>(ViewIds.introText).text = Html.fromHtml(displayText)
        }
        // TextView.setTextSize(float) treats the value as sp, so the stored default of 18 means 18
        // sp.
        findViewById<TextView>(ViewIds.introText).setTextSize(fontSize)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        val editor = prefs?.edit()
        themeMode = prefs?.getInt("modo", 0) ?: 1
        livro = prefs?.getString("livro", "01O") ?: "01O"
        versao = prefs?.getString("versaob", getString(R.string.versaob)) ?: "acf"
        compraNoAds = prefs?.getBoolean("compra_noads", false) ?: false

        // Book names for the chosen version, read later to build the header title.
        livros = AppUtils.langlivros(versao, this)
        fontSize = prefs?.getFloat("fonte", 18.0f) ?: 18.0f

        // setTheme has to come before setContentView, or the views would inflate with the old
        // theme.
        if (themeMode >= 1) {
            setTheme(AppUtils.getThemeResId(themeMode, false))
        }
        setContentView(R.layout.activity_introducao_msg)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        try {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
        }

        val collapsingToolbar = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        val appBar = findViewById<AppBarLayout>(R.id.app_bar)

        // In mode 0 the collapsed title is black and the listener retints the icons as the bar
        // scrolls. In other modes every colour stays white and the up arrow is tinted only once.
        if (themeMode == 0) {
            collapsingToolbar.setCollapsedTitleTextColor(Color.BLACK)
            collapsingToolbar.setExpandedTitleColor(Color.WHITE)
            appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, i -> updateToolbarForOffset(this, toolbar, layout, i) })
        } else {
            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE)
            collapsingToolbar.setExpandedTitleColor(Color.WHITE)
            val upArrow = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)!!
            upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
        }

        intent?.let {
            // If the extra is missing, the type falls back to "introducao".
            contentType = it.getStringExtra("tipo") ?: "introducao"
        }

        loadText()

        // When the no-ads purchase is set, adView stays null, which is why the lifecycle methods
        // use safe calls on it.
        if (!compraNoAds) {
            adView = AdView(this).apply {
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        this@IntroducaoMsgActivity.findViewById<FrameLayout>(ViewIds.adContainer).setBackgroundColor(Color.BLACK)
                    }
                }
            }
            findViewById<FrameLayout>(ViewIds.adContainer).addView(adView)
            // This listener fires on every layout pass and is never removed. loadAdOnLayout's flag
            // makes sure the request starts only once.
            findViewById<FrameLayout>(ViewIds.adContainer).viewTreeObserver.addOnGlobalLayoutListener {
                loadAdOnLayout(this)
            }
        }

        var bookName = livros[AppUtils.bookIndex(livro)]
        val path = AppUtils.getBasePath()
        var imagePath = "$path/res/drawable/introducao/$livro.jpg"

        // For a preface, the book's picture and name give way to a fixed image and title.
        if (contentType == "prefacio") {
            imagePath = "$path/res/drawable/introducao/msgpt.jpg"
            bookName = "A MENSAGEM"
        }

        title = bookName
        Picasso.get().load(imagePath).into(findViewById<ImageView>(ViewIds.headerImage))
    }

    /**
     * The adaptive banner width is in dp: the container's pixel width divided by density. For
     * example, 1080 px at density 2.625 gives 411 dp. If the container is not measured yet (width
     * 0), the screen width is used instead.
     */
    private fun createAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(ViewIds.adContainer).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        // The ad unit and size are set before loadAd, so the request uses the width measured at
        // layout time.
        adView!!.setAdUnitId(getString(R.string.banner_versoes))
        adView!!.setAdSize(createAdSize())
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /**
     * The offset is 0 when the app bar is fully expanded and grows more negative as it collapses.
     * Past -200 px the icons turn black to contrast with the collapsed bar, otherwise they stay
     * white over the image.
     */
    private fun updateToolbarForOffset(activity: IntroducaoMsgActivity, toolbar: Toolbar, appBar: AppBarLayout, offset: Int) {

        val upArrow = ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_arrow_white_black_24dp, null)

        if (offset < -200) {
            Log.v("introducao", "$offset - 1")
            upArrow!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
            activity.supportActionBar!!.setHomeAsUpIndicator(upArrow)
            val overflowIcon = ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_arrow_white_black_24dp, null)!!
            overflowIcon.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
            toolbar.setOverflowIcon(overflowIcon)
        } else {
            Log.v("introducao", "$offset - 2")
            upArrow!!.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            activity.supportActionBar!!.setHomeAsUpIndicator(upArrow)
            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            val overflowIcon = ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_arrow_white_black_24dp, null)!!
            overflowIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            toolbar.setOverflowIcon(overflowIcon)
        }
    }

    // The ad is loaded only once, after the container has been laid out
    private fun loadAdOnLayout(activity: IntroducaoMsgActivity) {
        if (!activity.adLoaded) {
            // The flag is set before loadAd, so a layout pass caused by the ad itself cannot start
            // a second request.
            activity.adLoaded = true
            activity.loadAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back button.
        if (item.itemId == android.R.id.home) {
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
}
