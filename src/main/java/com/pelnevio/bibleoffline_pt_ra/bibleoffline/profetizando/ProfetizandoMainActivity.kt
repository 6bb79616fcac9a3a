/*
 * Shows a scrollable grid of videos whose source is picked by the "tipo" intent extra, and, unless
 * the "compra_noads" preference is set, an adaptive banner ad above it. onCreate applies the saved
 * theme, builds the grid and shows the progress bar, then calls startLoading. startLoading maps
 * "tipo" to a JSON URL and a header label, downloads and parses the JSON on a background thread
 * into videoItems, then binds a ProphecyAdapter on the UI thread and hides the progress bar. The
 * banner is requested once after the container's first layout, and the lifecycle overrides pause,
 * resume and destroy it only if it was created.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando

import app.ui.prophecy.ProphecyAdapter
import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import app.model.PlaylistResponse
import app.model.VideoItem
import app.model.VideoList
import app.bible.ui.AppUtils
import java.net.URL
import java.util.Locale

class ProfetizandoMainActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    /**
     * Read from the "modo" preference; values of 1 or more pick a theme through
     * AppUtils.getThemeResource, and 0 keeps the layout's default theme.
     */
    private var themeMode = 0
    /**
     * Set from the "compra_noads" preference; the banner is built only when this is exactly false.
     */
    private var adsRemoved: kotlin.Boolean? = null
    /**
     * Only assigned when ads are shown, which is why the lifecycle methods check isInitialized
     * before using it.
     */
    private lateinit var adView: AdView
    /**
     * The global layout listener runs on every layout pass, so this flag limits loadAd to a single
     * call.
     */
    private var adRequested = false
    /**
     * Filled on the background thread and then handed to the adapter on the UI thread; it is never
     * cleared, so entries from each load are appended.
     */
    val videoItems = arrayListOf<VideoItem>()

    /**
     * Picks a URL and label from tipo, fetches and parses the JSON off the main thread, and then
     * builds the click behaviour and the adapter on the UI thread.
     */
    private fun startLoading(tipo: String){
        doAsync {
            print(tipo)
            val baseUrl = AppUtils.getBaseUrl()
            var url = baseUrl+"/res/xml/profetizando.json"
            // These defaults stay in place for "profetizando" and for any tipo that none of the
            // branches below matches.
            var tituloLabel = "Profetizando Vida"
            val json: String
            var objectMapper: Gson

            if (tipo=="profetizando") {
                url = baseUrl+"/res/xml/profetizando.json"
            } else {
                if (tipo=="ondadura") {
                    url = baseUrl+"/res/xml/ondadura.json"
                    tituloLabel = "Ahoy"
                } else {
                    if (tipo=="miaf") {
                        url = baseUrl+"/res/xml/miaf.json"
                        tituloLabel = "Missões"
                    } else {
                        if (tipo=="tab_devocionais_nmn_1") {
                            url = baseUrl+"/res/xml/lerbiblianmn.json"
                            tituloLabel = "Não Morda a Maçã"
                        } else {
                            if (tipo=="tab_devocionais_nmn_2") {
                                url = baseUrl+"/res/xml/vencendopecnmn.json"
                                tituloLabel = "Não Morda a Maçã"
                            } else {
                                if (tipo=="tab_devocionais_nmn_3") {
                                    url = baseUrl+"/res/xml/namoronmn.json"
                                    tituloLabel = "Não Morda a Maçã"
                                } else {
                                    if (tipo=="tab_devocionais_nmn_4") {
                                        url = baseUrl+"/res/xml/devocionaisnmn.json"
                                        tituloLabel = "Não Morda a Maçã"
                                    } else {
                                        if (tipo=="lumo") {
                                            // Only the language code is compared. With "pt" the pt
                                            // path is kept; any other language, such as "en" or
                                            // "es", switches to the en path.
                                            val defaultLocale = Locale.getDefault().language
                                            url = baseUrl+"/res/xml/lumo/android/pt/lumo.json"

                                            if (!defaultLocale.contentEquals("pt")) {
                                                url = baseUrl+"/res/xml/lumo/android/en/lumo.json"
                                            }

                                            tituloLabel = "Lumo"
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // This is a blocking network read that runs on the doAsync worker thread. It sits
            // outside the try block below, which covers only the playlist branch.
            json = URL(url).readText()
            Log.v("Marcel", json)
            if (tipo=="lumo") {
                objectMapper = Gson()
                // The lumo feed has its own shape (VideoList). Each entry's titulo is passed in
                // both the second and third positions, where the playlist branch passes the
                // description and the title.
                val x: VideoList? = objectMapper.fromJson(json, VideoList::class.java)

                if (x != null) {
                    for(y in x.array){
                        videoItems.add(VideoItem(tituloLabel, y.titulo, y.titulo, y.video, y.img, true))
                    }
                }

            } else {
                // If parsing or item building throws, the message is logged and the items added so
                // far are kept. The adapter is still bound and the progress bar is still hidden.
                try {
                    objectMapper = Gson()
                    val x: PlaylistResponse? = objectMapper.fromJson(json, PlaylistResponse::class.java)

                    if (x != null) {
                        for (y in x.items) {
                            val auxTitle = y.snippet.title
                            // Entries whose title is "Private video" are skipped. A null title
                            // makes !! throw, which the catch below logs, ending the loop.
                            if (!auxTitle!!.contentEquals("Private video")) {
                                videoItems.add(
                                    VideoItem(
                                        tituloLabel,
                                        y.snippet.description,
                                        y.snippet.title,
                                        y.snippet.resourceId.videoId,
                                        y.snippet.thumbnails.standard.url,
                                        true
                                    )
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.v("Marcel", e.localizedMessage)
                }
            }

            uiThread {
                // The two branches differ only in what a click does: lumo items go through
                // AppUtils.openVideo, and all others open FullscreenDemoActivity.
                if (tipo=="lumo") {
                    findViewById<RecyclerView>(R.id.recycler_view).adapter = ProphecyAdapter(
                        videoItems,
                        this@ProfetizandoMainActivity,
                        { itemDto, position ->
                            Log.e("MyActivity",
                                "Clicked on item  " + itemDto.tituloLabel + " at position " + position);
                            AppUtils.openVideo(this@ProfetizandoMainActivity, itemDto.videoID, itemDto.tituloLabel)
                        }
                    )
                } else {
                    findViewById<RecyclerView>(R.id.recycler_view).adapter = ProphecyAdapter(
                        videoItems,
                        this@ProfetizandoMainActivity,
                        { itemDto, position ->
                            Log.e(
                                "MyActivity",
                                "Clicked on item  " + itemDto.tituloLabel + " at position " + position
                            );
                            var drawerIntent = Intent(
                                this@ProfetizandoMainActivity,
                                FullscreenDemoActivity::class.java
                            )
                            // FullscreenDemoActivity receives the video id and the header label
                            // through the "EXTRALINK" and "EXTRATITLE" extras.
                            drawerIntent.putExtra("EXTRALINK", itemDto.videoID)
                            drawerIntent.putExtra("EXTRATITLE", itemDto.tituloLabel)
                            startActivity(drawerIntent)
                        }
                    )
                }
                // Hides the progress bar that onCreate made visible, once the adapter is in place.
                findViewById<ProgressBar>(R.id.indeterminateBar).visibility = View.GONE
            }

        }
    }

    /** Called when the activity is first created.  */
    public override fun onCreate(savedInstanceState: Bundle?) {
        // The preferences are read before setContentView because setTheme must run before the
        // layout is inflated for the theme to apply.
        super.onCreate(savedInstanceState)
        val backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefs?.edit()
        adsRemoved = prefs?.getBoolean("compra_noads", false)
        themeMode = prefs?.getInt("modo", 0)!!
        prefs?.getString("versaob", getString(R.string.versaob))
        if(themeMode>=1) setTheme(AppUtils.getThemeResource(themeMode, true))
        setContentView(R.layout.activity_profetizando_main)
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        var gridLayoutManager = GridLayoutManager(this, 1) // (Context context, int spanCount)
        // Portrait gives one column and landscape gives two. The choice is made once here, and an
        // orientation change is picked up only when the activity is recreated.
        if(this.resources.configuration.orientation==Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager = GridLayoutManager(this, 2)
        }
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = gridLayoutManager
        findViewById<ProgressBar>(R.id.indeterminateBar).visibility = View.VISIBLE
        val extras = intent.extras
        // Without extras startLoading is never called, so the list stays empty and the progress
        // bar stays visible. With extras but no "tipo", "profetizando" is used.
        if (extras != null) {
            val tipo = extras.getString("tipo", "profetizando")
            startLoading(tipo=tipo)
        }
        if (adsRemoved==false) {
            adView = AdView(this)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // Set a background for the banner
                    findViewById<FrameLayout>(R.id.adViewContainerTop).setBackgroundColor(-16777216)
                }
            }
            // The AdView is added to the container before it is sized; its size and unit id are
            // set later, in loadAd.
            val container = findViewById<FrameLayout>(R.id.adViewContainerTop)
            container.addView(adView)
            // Since we're loading the banner based on the adContainerView size, we need to wait until
            // this view is laid out before we can get the width.
            findViewById<FrameLayout>(R.id.adViewContainerTop).viewTreeObserver.addOnGlobalLayoutListener {
                // The listener is never removed and keeps firing on later layouts; only the first
                // call gets past the flag, at a point where the container has a measured width.
                if (!adRequested) {
                    adRequested = true
                    loadAd()
                }
            }
        }
    }

    /**
     * The unit id and adaptive size must be set on the AdView before loadAd is called. buildAdSize
     * reads the container width, so this runs from the layout listener.
     */
    private fun loadAd() {
        adView.adUnitId = getString(R.string.banner_versoes)
        val adSize = buildAdSize()
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize)
        // Start loading the ad in the background.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Turns the container width from pixels into dp, because the adaptive size call takes dp. For
     * example, 1080 px at density 2.75 gives 392 dp after truncation.
     */
    private fun buildAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels: Float = findViewById<FrameLayout>(R.id.adViewContainerTop).width.toFloat()
        // If the ad hasn't been laid out, default to the full screen width.
        if(adWidthPixels.equals(0f)) {
            // A container width of 0 means it has not been measured yet, so the full display width
            // in pixels is used instead.
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * The AdView is destroyed before the superclass teardown, and only if ads were set up.
     */
    public override fun onDestroy() {
        if (::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }

    /**
     * The AdView is paused after the superclass pause, mirroring onResume.
     */
    override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) {
            adView.pause()
        }
    }

    /**
     * The AdView resumes after the superclass resume; when ads are removed there is nothing to
     * resume.
     */
    public override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }
    }
}
