/*
 * Shows a searchable list of reading plans built from two Firebase Remote Config JSON values, and
 * opens a different screen for each plan depending on its namecod. onCreate reads the saved theme
 * and ad flag, then calls loadRemoteConfig, populatePlans and setupRecycler in that order.
 * loadRemoteConfig fills four parallel lists, populatePlans joins them into plans, and
 * setupRecycler hands a copy of plans to the adapter. The search field in the options menu filters
 * the full plans list on every keystroke and pushes the result into the adapter, and collapsing
 * the search restores the full list.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.bible.ui.DividerDecoration
import app.plans.PlanListAdapter as PlanAdapter
import app.model.PlanoConfig
import app.model.VideoItemInfo
import views.ViewIds
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano.PlanoDefault
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.util.Locale

class SearchPlanoActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    private var prefs: SharedPreferences? = null
    private var mode = 0
    private var noAds: Boolean? = null
    private var adView: AdView? = null
    private var adRequested = false
    /**
     * Holds the full, unfiltered list; filtering builds new lists and never changes this one, so
     * it is always the source for both searching and restoring.
     */
    private var plans: MutableList<VideoItemInfo> = ArrayList()
    private lateinit var adapter: PlanAdapter
    /**
     * These four lists are parallel: entry i of each describes the same plan. They are empty until
     * loadRemoteConfig assigns them.
     */
    private var namecods: List<String> = ArrayList()
    private var titles: List<String> = ArrayList()
    private var descriptions: List<String> = ArrayList()
    private var progresses: List<Int> = ArrayList()
    /**
     * The loop runs over namecods' indices, so titles, descriptions and progresses need at least
     * as many entries, or an IndexOutOfBoundsException is thrown from onCreate. Each call appends
     * to plans without clearing it.
     */
    private fun populatePlans() {
        if (namecods.isNotEmpty()) {
            for (i in namecods.indices) {
                val item = VideoItemInfo()
                item.title = titles[i]
                item.titulobtn = descriptions[i]
                item.namecod = namecods[i]
                // imgprogress comes from the remote date_cod list; for internet_ plans it is later
                // sent as the tab total.
                item.imgprogress = progresses[i]
                plans.add(item)
            }
        }
    }

    private fun setupRecycler() {
        findViewById<RecyclerView>(ViewIds.planosRecycler).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(ViewIds.planosRecycler).adapter?.setHasStableIds(true)
        findViewById<RecyclerView>(ViewIds.planosRecycler).addItemDecoration(DividerDecoration(this))
        findViewById<RecyclerView>(ViewIds.planosRecycler).layoutManager = LinearLayoutManager(this)
        // The adapter gets its own copy of plans, so replacing its items during a search leaves
        // plans intact.
        adapter = PlanAdapter(
            plans = plans.toMutableList(),
            activity = this,
            onClick = { plan: VideoItemInfo?, _: Int ->
                val descricao = plan?.titulobtn ?: ""
                val namecod = plan?.namecod ?: ""
                val titulo = plan?.title ?: ""
                val imgprogress = plan?.imgprogress ?: 1

                if (namecod.contentEquals("default")) {
                    val planodefault = Intent(this, PlanoDefault::class.java)
                    planodefault.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(planodefault)
                } else if (namecod.startsWith("apo_")) {
                    val planosapo = Intent(this, PlanosApoActivityAnimation::class.java)
                    planosapo.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, namecod)
                    planosapo.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITULO, titulo)
                    // The namecod is sent both as the plan key and as the image key.
                    planosapo.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_IMAGE, namecod)
                    startActivity(planosapo)
                } else if (namecod.startsWith("internet_")) {
                    try {
                        val boasVindas = Intent(this, BoasVindasAnimation::class.java)
                        boasVindas.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, namecod)
                        boasVindas.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITULO, titulo)
                        boasVindas.putExtra(
                            ReflexaoTextoActivityAnimation.EXTRA_PLANO_DESCRICAO,
                            descricao
                        )
                        boasVindas.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_IMAGE, namecod)
                        // The extra is sent as a String, not an Int.
                        boasVindas.putExtra(
                            ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL,
                            imgprogress.toString()
                        )
                        boasVindas.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                        boasVindas.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(boasVindas)
                    } catch (ignored: Exception) {
                    }

                } else {
                    // If starting the screen throws, the exception is swallowed and the tap has no
                    // visible effect.
                    try {
                        val daynumbre = Intent(this, ReflexaoTextoActivityAnimation::class.java)
                        daynumbre.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, namecod)
                        daynumbre.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITULO, titulo)
                        daynumbre.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_IMAGE, namecod)
                        startActivity(daynumbre)
                    } catch (ignored: Exception) {
                    }
                }
            }
        )
        findViewById<RecyclerView>(ViewIds.planosRecycler).adapter = adapter
    }

    private fun filterPlans(
        plans: List<VideoItemInfo>,
        query: String,
    ): MutableList<VideoItemInfo> {
        // Matching is a case-insensitive substring test on title or titulobtn, using the default
        // locale, and a null field counts as empty. For example, the query "Peace" becomes "peace"
        // and keeps a plan titled "Daily Peace". The result keeps the order of the input list.
        val lowerCaseQuery = query.lowercase(Locale.getDefault())
        val filteredModelList: MutableList<VideoItemInfo> = ArrayList()
        for (model in plans) {
            val text = model.title?.lowercase(Locale.getDefault()) ?: ""
            val text2 = model.titulobtn?.lowercase(Locale.getDefault()) ?: ""
            if (text.contains(lowerCaseQuery) || text2.contains(lowerCaseQuery)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }

    override fun onQueryTextSubmit(s: String): Boolean {
        // Returning false leaves submit handling to SearchView, since the list is already filtered
        // as the text changes.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Any exception from filtering or updating the adapter is swallowed, and the list keeps
        // showing its previous items.
        try {
            val filteredModelList =
                filterPlans(plans, query = newText)
            adapter.updateItems(filteredModelList)
        } catch (ignored: Exception) {
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        // prefs was just assigned, so the !! holds here; a missing "modo" reads as 0.
        mode = prefs?.getInt("modo", 0)!!
        prefs?.getString("versaob", getString(R.string.versaob))
        // The theme must be set before setContentView so the inflated layout uses it. A mode of 0
        // keeps the theme the activity already has.
        if (mode >= 1) {
            setTheme(AppUtils.themeFor(mode, true))
        }
        setContentView(R.layout.activity_search_plano)
        // The banner is only created when "compra_noads" is false.
        if (noAds == false) {
            adView = AdView(this)
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // The container turns black only after an ad has actually loaded.
                    findViewById<FrameLayout>(ViewIds.adContainer)
                        .setBackgroundColor(Color.BLACK)
                }
            }
            findViewById<FrameLayout>(ViewIds.adContainer)
                .addView(adView)
            // The banner is requested once the container is laid out, so its width is known.
            findViewById<FrameLayout>(ViewIds.adContainer).viewTreeObserver.addOnGlobalLayoutListener {
                // A global layout listener fires on every layout pass and stays registered, so
                // this flag makes loadAd run only once.
                if (!adRequested) {
                    adRequested = true
                    loadAd()
                }
            }
        }
        // Order matters: the lists have to be filled before populatePlans reads them, and plans
        // has to be built before setupRecycler copies it.
        loadRemoteConfig()
        populatePlans()
        setupRecycler()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_temas_biblia, menu)
        // On light themes every menu icon is tinted white. mutate() keeps the tint from spreading
        // to other users of the same drawable.
        val light = AppUtils.isLightTheme(mode)
        if (light) {
            val size = menu.size()
            for (i in 0 until size) {
                val icon = menu.getItem(i).icon
                if (icon != null) {
                    icon.mutate()
                    icon.setColorFilter(
                        ContextCompat.getColor(this, R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }
        val searchItem = menu.findItem(R.id.action_search)
        // The search is expanded right away, so the field is open as soon as the menu appears.
        searchItem.expandActionView()
        // The cast assumes the action_search item's action view is a SearchView; any other type
        // throws ClassCastException.
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        searchView.setOnQueryTextListener(this)
        MenuItemCompat.setOnActionExpandListener(
            searchItem,
            object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true
                }

                // Collapsing the search puts the full plans list back into the adapter.
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    try {
                        adapter.updateItems(getAllPlans())
                    } catch (ignored: Exception) {
                    }
                    return true
                }
            }
        )
        return true
    }

    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        if (adView != null) {
            adView!!.resume()
        }
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Reads only the values Remote Config has already activated; it starts no fetch. A missing key
     * leaves its string empty.
     */
    fun loadRemoteConfig() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        var planos_online_destaque: String = ""
        if (firebaseRemoteConfig.getString("planos_online_destaque").isNotEmpty()) {
            planos_online_destaque = firebaseRemoteConfig.getString("planos_online_destaque")
        }
        var planos_online_texto: String = ""
        if (firebaseRemoteConfig.getString("planos_online_texto").isNotEmpty()) {
            planos_online_texto = firebaseRemoteConfig.getString("planos_online_texto")
        }
        // Gson returns null for empty input, so an absent key leaves the matching lists empty and
        // no plans are shown.
        val planoConfigdestaque: PlanoConfig? =
            Gson().fromJson(planos_online_destaque, PlanoConfig::class.java)
        val planoConfigtexto: PlanoConfig? =
            Gson().fromJson(planos_online_texto, PlanoConfig::class.java)
        if (planoConfigdestaque != null) {
            // The destaque config supplies the codes and progress values; the texto config below
            // supplies titles and descriptions, matched to them by index.
            namecods = planoConfigdestaque.string_cod
            val destaques = planoConfigdestaque.destaque
            progresses = planoConfigdestaque.date_cod
            val cat_list = planoConfigdestaque.cat_list
            val cat_cod = planoConfigdestaque.cat_cod
        }
        if (planoConfigtexto != null) {
            titles = planoConfigtexto.string_titulo
            descriptions = planoConfigtexto.string_descricao
            val string_cat = planoConfigtexto.string_cat
        }
    }

    /**
     * Returns the live list itself, not a copy.
     */
    fun getAllPlans(): MutableList<VideoItemInfo> {
        return plans
    }

    private fun loadAd() {
        adView!!.adUnitId = getString(R.string.banner_dicionariobiblico)
        adView!!.setAdSize(adaptiveAdSize)
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /**
     * Measures the container width in pixels and falls back to the full screen width when the
     * container has not been measured yet (width 0). It then converts pixels to dp; for example,
     * 1080 px at density 2.625 gives 411 dp.
     */
    private val adaptiveAdSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels =
                findViewById<FrameLayout>(ViewIds.adContainer).width.toFloat()
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }
}
