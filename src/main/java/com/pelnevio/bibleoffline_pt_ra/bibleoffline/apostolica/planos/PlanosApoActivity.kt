/*
 * Shows a searchable grid of reading-plan cards built from parallel resource arrays, with an
 * optional banner ad at the bottom. onCreate reads the "Options" preferences, applies the theme,
 * builds the items once through loadItems and hands them to PlanCardAdapter. After that, the tab
 * listeners, the search callbacks and the search collapse each derive a filtered list from the
 * same full items list and push it with updateItems. The selected tab is stored as "aba_planos"
 * and restored on creation. The ad is loaded only after a layout pass, so that its width is known.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos

import android.app.backup.BackupManager
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.bible.ui.AppUtils
import app.bible.ui.CardItem
import app.bible.ui.PlanCardAdapter
import views.ViewIds
import com.pelnevio.bibleoffline_ko.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import java.util.Locale

class PlanosApoActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    /**
     * Full unfiltered list, filled by loadItems during onCreate; every filter starts from it, so
     * it must never be replaced by a filtered list.
     */
    private lateinit var items: MutableList<CardItem>
    private lateinit var adapter: PlanCardAdapter

    private var backupManager: BackupManager? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Copy of "compra_noads"; the ad is created only when it reads exactly false.
     */
    private var noAds: Boolean? = null
    /**
     * Saved tab: 1 restores the featured filter, and any other value leaves the full list shown.
     */
    private var abaPlanos: Int? = null
    /**
     * Theme mode from "modo"; 0 keeps the manifest theme, and the value is reused to decide
     * whether menu icons are tinted.
     */
    private var mode = 0

    private var adView: AdView? = null
    /**
     * Guards loadAdOnce, because the global layout listener fires on every layout pass, not just
     * the first.
     */
    private var adLoaded = false

    private val tabZeroClickListener: View.OnClickListener = View.OnClickListener { onTabZeroClick(it) }
    private val tabOneClickListener: View.OnClickListener = View.OnClickListener { onTabOneClick(it) }

    /**
     * Shows only featured cards, highlights the second indicator and persists tab 1. commit writes
     * synchronously before dataChanged asks the backup service to schedule a backup; both
     * prefsEditor and backupManager are non-null only after onCreate has run.
     */
    private fun onTabOneClick(view: View?) {
        Log.v("Plano", "easter")
        val filtered = filterFeatured(items)
        adapter.updateItems(filtered)
        findViewById<View>(ViewIds.tabZeroIndicator).setBackgroundColor(Color.TRANSPARENT)
        findViewById<View>(ViewIds.tabOneIndicator).setBackgroundColor(
            AppUtils.getThemeColor(
                this@PlanosApoActivity,
                R.attr.colorAccent
            )
        )
        prefsEditor!!.putInt("aba_planos", 1).commit()
        backupManager!!.dataChanged()
    }

    /**
     * An empty query matches every card, so this shows a fresh copy of the full list and persists
     * tab 0.
     */
    private fun onTabZeroClick(view: View?) {
        Log.v("Plano", "easter")
        val filtered = filterByText(items, "")
        adapter.updateItems(filtered)
        findViewById<View>(ViewIds.tabZeroIndicator).setBackgroundColor(
            AppUtils.getThemeColor(
                this@PlanosApoActivity,
                R.attr.colorAccent
            )
        )
        findViewById<View>(ViewIds.tabOneIndicator).setBackgroundColor(Color.TRANSPARENT)
        prefsEditor!!.putInt("aba_planos", 0).commit()
        backupManager!!.dataChanged()
    }

    /**
     * Builds one card per index from six typed arrays that must all hold at least size entries in
     * the same order. Reassigns items as a side effect and returns that same list.
     */
    private fun loadItems(size: Int): MutableList<CardItem> {
        items = mutableListOf()
        val res = resources

        val icons = res.obtainTypedArray(R.array.apo_image_icon)
        val banners = res.obtainTypedArray(R.array.apo_image_fundo)
        val backgrounds = res.obtainTypedArray(R.array.apo_image_degrade)
        val titles = res.obtainTypedArray(R.array.apo_string_titulo)
        val descriptions = res.obtainTypedArray(R.array.apo_string_descricao)
        val cods = res.obtainTypedArray(R.array.apo_string_cod)

        for (i in 0 until size) {
            val model = CardItem()
            model.icon = VectorDrawableCompat.create(res, icons.getResourceId(i, 0), theme)
            model.slug = banners.getString(i)
            model.background = backgrounds.getDrawable(i)
            model.title = titles.getString(i)
            model.description = descriptions.getString(i)
            model.tag = cods.getString(i)
            model.featured = false

            // A plan is marked when any preference key contains its code
            for (key in prefs!!.all.keys.iterator()) {
                // Match is a case-sensitive substring test, so a code "ab" would also mark the
                // card for a key such as "plano_ab_dia3". With no stored keys the card stays
                // unfeatured.
                if (key.contains("${cods.getString(i)}", ignoreCase = false)) {
                    model.featured = true
                }
            }

            items.add(model)
        }
        return items
    }

    /**
     * Case-insensitive match on title or description, using the default locale on both sides; a
     * blank query keeps all cards.
     */
    private fun filterByText(list: List<CardItem>, query: String): List<CardItem> {
        val q = query.lowercase(Locale.getDefault())
        return list.filter { model ->
            model.description.lowercase(Locale.getDefault()).contains(q) || model.title.lowercase(Locale.getDefault()).contains(q)
        }
    }

    private fun filterFeatured(list: List<CardItem>): List<CardItem> {
        return list.filter { model -> model.featured == true }
    }

    /**
     * The adaptive banner takes its width in dp: a 1080 px container at density 2.75 gives 392 dp
     * after truncation.
     */
    private fun computeAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(ViewIds.adContainer).width.toFloat()
        // Width is 0 before the container is laid out, so the full screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        val adV = adView!!
        adV.adUnitId = getString(R.string.banner_buscahinarios)
        adV.adSize = computeAdSize()

        val adRequest = AdRequest.Builder().build()
        adV.loadAd(adRequest)
    }

    /**
     * The flag is set before loading, so a layout pass triggered by the ad itself does not start a
     * second request.
     */
    private fun loadAdOnce() {
        if (adLoaded) return
        adLoaded = true
        loadAd()
    }

    /**
     * Always filters the full list, not the current tab, so typing while the featured tab is
     * active can show non-featured cards.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        val filteredList = filterByText(items, newText)
        adapter.updateItems(filteredList)
        return true
    }

    /**
     * Returning false lets the SearchView run its default submit handling; filtering has already
     * happened on each text change.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", 0)
        prefsEditor = prefs?.edit()

        noAds = prefs?.getBoolean("compra_noads", false)
        abaPlanos = prefs?.getInt("aba_planos", 0)

        // The theme must be applied before setContentView, otherwise the inflated views keep the
        // default theme.
        mode = prefs?.getInt("modo", 0) ?: 0
        if ( mode >= 1){
            setTheme(AppUtils.getThemeResource(mode, true))
        }
        setContentView(R.layout.fragment_reflexoes)

        val recyclerView = findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.setHasFixedSize(true)
        // One column in portrait and two in landscape; the orientation is read once, at creation.
        var mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this@PlanosApoActivity, 1, RecyclerView.VERTICAL, false)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManager = GridLayoutManager(this@PlanosApoActivity, 2, RecyclerView.VERTICAL, false)
        }
        recyclerView.layoutManager = mLayoutManager

        setTitle(getString(R.string.apo_planos_menu))

        // The card count comes from the banner array, so the other five arrays must be at least as
        // long.
        var count = resources.getStringArray(R.array.apo_image_fundo).size

        adapter = PlanCardAdapter(loadItems(count), this@PlanosApoActivity)
        recyclerView.adapter = adapter

        // When ads are off, adView stays null and the lifecycle calls below skip it through the
        // safe calls.
        if (noAds == false) {
            adView = AdView(this@PlanosApoActivity).apply {
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        val cnt = findViewById<FrameLayout>(ViewIds.adContainer)
                        cnt.setBackgroundColor(Color.BLACK)
                    }
                }
            }

            findViewById<FrameLayout>(ViewIds.adContainer).apply {
                addView(adView)
            }

            // The ad size depends on the container width, so load once layout is done
            findViewById<FrameLayout>(ViewIds.adContainer)
                .viewTreeObserver
                .addOnGlobalLayoutListener { loadAdOnce() }
        }

        // The listeners are crossed: tabZeroButton runs onTabOneClick (featured only), and
        // tabOneButton runs onTabZeroClick (all cards).
        findViewById<Button>(ViewIds.tabZeroButton).setOnClickListener(tabOneClickListener)
        findViewById<Button>(ViewIds.tabOneButton).setOnClickListener(tabZeroClickListener)

        findViewById<View>(ViewIds.tabZeroIndicator).setBackgroundColor(AppUtils.getThemeColor(this, R.attr.colorAccent))
        findViewById<View>(ViewIds.tabOneIndicator).setBackgroundColor(Color.TRANSPARENT)
        // Restoring tab 1 clicks tabZeroButton. Through the crossed listener, this applies the
        // featured filter and rewrites the same preference.
        if (abaPlanos != null) {
            if (abaPlanos == 1) {
                findViewById<Button>(ViewIds.tabZeroButton).performClick()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_reflexao, menu)

        // Light themes get white icons. Each icon is mutated first, so the filter applies to this
        // drawable instance and does not spread to other users of the same resource.
        if (AppUtils.lightTema(mode)) {
            val menuSize = menu.size()
            for (i in 0 until menuSize) {
                val item = menu.getItem(i)
                val icon = item.icon
                if (icon != null) {
                    icon.mutate()
                    icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        // Filter the list as the search text changes
        val searchItem = menu.findItem(R.id.action_search)
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        searchView.setOnQueryTextListener(this)

        MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            // Closing the search restores the full list, regardless of which tab was selected.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                adapter.updateItems(items)
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Releases the ad view before the activity is torn down; pause and resume below mirror the
     * activity lifecycle in the same way.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }
}
