/*
 * Shows a searchable list of song cards built from a JSON songbook downloaded over the network,
 * with an optional adaptive banner ad. onCreate reads theme and purchase preferences, prepares the
 * RecyclerView and starts loadSongs, which fetches and parses the JSON in the background and then
 * attaches a CharacterCardAdapter on the UI thread. Each change in the menu's SearchView runs the
 * full songs list through filterSongs into the adapter, and collapsing the search restores the
 * full list. The banner is created only when the stored flag is false, is requested once after the
 * first layout pass, and is paused, resumed and destroyed with the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.rpraise

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cards.CharacterCardAdapter
import com.pelnevio.bibleoffline_ko.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import app.model.CardItem2
import music.SongBook
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import views.ViewIds
import app.bible.ui.AppUtils
import java.net.URL

class RPraiseMainActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    private var prefs: SharedPreferences? = null
    /**
     * Theme mode from the "modo" preference: values of 1 or more apply a theme in onCreate, and
     * onCreateOptionsMenu checks it for icon tinting.
     */
    private var mode = 0
    /**
     * Null until onCreate reads it, and ad setup runs only when it is exactly false.
     */
    private var noAds: Boolean? = null

    private var adapter: CharacterCardAdapter? = null
    /**
     * Full, unfiltered song list that search filters from and that a collapsed search hands back
     * to the adapter.
     */
    private var songs: MutableList<CardItem2>? = null
    var recyclerView: RecyclerView? = null
    private var letterView: TextView? = null
    private var floatButton: FloatingActionButton? = null
    private var url = "https://storage.example/res/xml/renascerpraise.json"

    private lateinit var adView: AdView
    /**
     * Set before the first ad request so later layout passes, which fire the same listener, do not
     * request another ad.
     */
    private var adLoaded = false

    private fun loadSongs() {
        // doAsync runs the download and parsing on a background thread; the trailing uiThread
        // block then builds the adapter from songs and attaches it on the main thread, since views
        // may only be touched there.
        doAsync {
            // A fresh list is created on every call, so songs holds only the latest download.
            this@RPraiseMainActivity.songs = ArrayList()

            this@RPraiseMainActivity.url = AppUtils.getBaseUrl() + "/res/xml/renascerpraise.json"

            // Blocking read of the whole response as text, which is why it sits inside doAsync.
            val json = URL(this@RPraiseMainActivity.url).readText()

            // Gson maps the top-level JSON array to SongBook objects; a null result skips the loop
            // and leaves songs empty.
            val songbook = Gson().fromJson(json, Array<SongBook>::class.java)

            if (songbook != null) {
                // i counts songbooks, not songs: two books of three songs each give nota RP1 three
                // times, then RP2 three times.
                var i = 1
                for (item in songbook) {
                    for (song in item.musicas) {
                        val songItem = CardItem2()
                        // The lyrics are split into verses by AppUtils and stored on the card.
                        songItem.verses = AppUtils.splitVerses(song.letra)
                        songItem.title = song.titulo
                        songItem.nota = "RP" + i
                        this@RPraiseMainActivity.songs?.add(songItem)
                    }
                    i++
                }
            }
            //back on the ui thread
            uiThread {
                //  set adapter
                this@RPraiseMainActivity.adapter = CharacterCardAdapter(
                    this@RPraiseMainActivity.songs,
                    this@RPraiseMainActivity.applicationContext
                )
                //  set view
                this@RPraiseMainActivity.recyclerView?.setAdapter(this@RPraiseMainActivity.adapter)
            }
        }
    }

    /**
     * Case-insensitive substring match on nota or title, so the query "rp1" also matches RP10 to
     * RP19; a null list gives an empty result.
     */
    private fun filterSongs(localSongs: List<CardItem2>?, query: String): List<CardItem2> {
        val lowerCase = query.toLowerCase()
        val filteredSongs = ArrayList<CardItem2>()
        if (localSongs != null) {
            for (song in localSongs) {
                val text = song.getNota().toLowerCase()
                val title = song.getTitle().toLowerCase()
                if (text.contains(lowerCase) || title.contains(lowerCase)) {
                    filteredSongs.add(song)
                }
            }
        }
        return filteredSongs
    }

    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // The container width is 0 until it has been measured, so the screen width is used
        // instead.
        var adWidthPixels = findViewById<FrameLayout>(ViewIds.adContainer).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Converts pixels to dp for the ad API, for example 1080 px at density 2.625 gives 411 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        // Unit id and size are set before the request is built and sent.
        adView.adUnitId = this.getString(R.string.banner_hinarios)
        adView.setAdSize(getAdSize())

        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Sets the flag before loading, so a repeat call on the same activity does nothing.
     */
    private fun loadAdOnce(activity: RPraiseMainActivity) {
        if (!activity.adLoaded) {
            activity.adLoaded = true
            activity.loadAd()
        }
    }


    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on every text change.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {

        // Always filters the full list rather than the shown one, so deleting characters widens
        // the results again; before loading finishes the adapter is null and nothing changes.
        val filteredSongs = filterSongs(this.songs, newText)
        adapter?.setItems(filteredSongs)

        return true

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = BackupManager(this)

        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        val editor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)!!
        val versaob = prefs?.getString("versaob", this.getString(R.string.versaob))
        // The theme is applied before setContentView so the layout inflates with it.
        if (mode >= 1) {
            this.setTheme(AppUtils.getTheme(mode, true))
        }

        setContentView(R.layout.activity_temas_main)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById<View>(R.id.temasList) as RecyclerView
        recyclerView?.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.setLayoutManager(layoutManager)
        // The layout manager is set first; the adapter arrives later from the background load.
        loadSongs()


        letterView = findViewById<View>(R.id.letterFloat) as TextView
        floatButton = findViewById<View>(R.id.floatButton) as FloatingActionButton

        floatButton?.show()

        letterView?.setVisibility(View.GONE)

        // The default of false means ads also show when the preference was never stored.
        if (noAds == false) {
            adView = AdView(this)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    findViewById<FrameLayout>(ViewIds.adContainer).setBackgroundColor(Color.BLACK)
                }
            }

            val adContainer = findViewById<FrameLayout>(ViewIds.adContainer)
            adContainer.addView(adView)

            // Loading waits for a layout pass so getAdSize can see the container's measured width.
            findViewById<FrameLayout>(ViewIds.adContainer)
                .getViewTreeObserver()
                .addOnGlobalLayoutListener {
                    loadAdOnce(this@RPraiseMainActivity)
                }

        }

        val progressBar: ProgressBar = findViewById(R.id.progressBarCenter)
        // Hidden at once, so it is not tied to the progress of the download.
        progressBar.setVisibility(View.GONE)

    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_temas_biblia, menu)


        // In light theme modes each icon is mutated before being tinted white, so the tint is not
        // shared with other users of the same drawable.
        if (AppUtils.isLightTheme(mode)) {
            val menuItemCount = menu.size()
            if (menuItemCount > 0) {
                for (i in 0 until menuItemCount) {
                    val menuItem = menu.getItem(i)
                    val drawable = menuItem.getIcon()
                    if (drawable != null) {
                        drawable.mutate()
                        drawable.setColorFilter(
                            ContextCompat.getColor(this, R.color.white),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }

                }
            }
        }

        val searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true // Return true to expand action view
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Collapsing the search puts the full, unfiltered list back in the adapter.
                adapter?.setItems(this@RPraiseMainActivity.songs)
                return true // Return true to collapse action view
            }
        })
        return true
    }

    /**
     * adView exists only when ads are enabled, so this and the pause and resume hooks first check
     * that it is initialized.
     */
    override fun onDestroy() {

        // Destroy the AdView.
        if (this::adView.isInitialized) adView.destroy()
        super.onDestroy()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Respond to the action bar's Up/Home button
        return when (item.itemId) {
            android.R.id.home -> {
                // The Up button behaves like the back button.
                this.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {

        // The ad is paused before the activity is.
        if (this::adView.isInitialized) adView.pause()
        super.onPause()

    }

    /** Called when returning to the activity  */
    override fun onResume() {
        super.onResume()
        // The ad resumes only after the activity has resumed.
        if (this::adView.isInitialized) adView.resume()
    }
}
