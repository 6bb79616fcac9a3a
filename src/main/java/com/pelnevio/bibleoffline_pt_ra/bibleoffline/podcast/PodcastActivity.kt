/*
 * Shows a one-column list of podcast links built from two parallel resource arrays. Unless the
 * stored purchase flag says ads are removed, it also shows an adaptive AdMob banner. onCreate
 * reads the theme mode and the ad flag from the "Options" preferences before setContentView, then
 * builds the banner and the list. The banner loads only after the container's first layout pass,
 * so its width can be measured, and loadAdOnce keeps repeated layout passes from loading it again.
 * Each item's image resource id picks the destination, and two of them prefer an installed app
 * over the web page.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.podcast

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.model.BannerItem
import app.notes.ui.NoteAdapter
import com.pelnevio.bibleoffline_ko.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class PodcastActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    private var mode = 0
    /**
     * Nullable because it is read through the nullable prefs; the banner is built only when it is
     * exactly false.
     */
    private var adsRemoved: Boolean? = null
    /**
     * Created only when ads are not removed, so every later use checks isInitialized first.
     */
    private lateinit var adView: AdView
    /**
     * Set before loadAd runs, so the global layout listener, which can fire many times, requests
     * an ad at most once.
     */
    private var adLoaded = false

    // =================== AdMob ===================
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        // The width is 0 before layout; the full screen width is then used instead. Example: 1080
        // px at density 2.625 gives (1080 / 2.625).toInt() = 411 dp.
        var adWidthPixels = findViewById<FrameLayout>(R.id.ad_view_container).width.toFloat()
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        // The unit id and size must both be set before loadAd is called.
        adView.adUnitId = getString(R.string.banner_devocionais)
        adView.adSize = getAdSize()
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun loadAdOnce() {
        if (!adLoaded) {
            adLoaded = true
            loadAd()
        }
    }

    // =================== Ciclo de vida ===================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefs?.edit()
        adsRemoved = prefs?.getBoolean("compra_noads", false)

        mode = prefs?.getInt("modo", 0)!!
        prefs?.getString("versaob", getString(R.string.versaob))
        // The theme must be applied before setContentView so the inflated views use it; mode 0
        // keeps the default theme.
        if (mode >= 1) setTheme(AppUtils.themeForMode(mode, true))

        setContentView(R.layout.activity_podcast)

        if (adsRemoved == false) {
            adView = AdView(this)
            findViewById<FrameLayout>(R.id.ad_view_container).addView(adView)

            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The black background is applied only once an ad has arrived, so an empty
                    // container keeps its layout styling.
                    findViewById<FrameLayout>(R.id.ad_view_container).setBackgroundColor(Color.BLACK)
                }
            })

            // Loading waits for layout because getAdSize reads the container's measured width.
            findViewById<FrameLayout>(R.id.ad_view_container)
                .viewTreeObserver
                .addOnGlobalLayoutListener { loadAdOnce() }
        }

        setupPodcastList()
    }

    private fun setupPodcastList() {
        val myadapter: RecyclerView.Adapter<*>
        var mlayoutManager: RecyclerView.LayoutManager? = null
        val itemDecor: RecyclerView.ItemDecoration

        // Both arrays are read by the same index and so must share their order; an image entry
        // that is not a resource gives -1, which matches no destination below.
        val myText = resources.getStringArray(R.array.podcast)
        val myTypedArray = resources.obtainTypedArray(R.array.podcast_img)
        val list = ArrayList<BannerItem>()
        for (i in myText.indices) {
            list.add(BannerItem(myTypedArray.getResourceId(i, -1), myText[i], myText[i], -2))
        }
        // Releases the TypedArray once the ids are copied into list; it must not be read after
        // this.
        myTypedArray.recycle()

        findViewById<RecyclerView>(R.id.podcast_list)?.setHasFixedSize(true)
        // One column with orientation 1 (vertical) makes the grid behave as a plain vertical list,
        // and the divider takes the same orientation.
        mlayoutManager = GridLayoutManager(this, 1)
        (mlayoutManager as GridLayoutManager).orientation = 1

        findViewById<RecyclerView>(R.id.podcast_list)?.setLayoutManager(mlayoutManager)
        itemDecor = DividerItemDecoration(this, mlayoutManager.orientation)
        findViewById<RecyclerView>(R.id.podcast_list)?.addItemDecoration(itemDecor)
        findViewById<RecyclerView>(R.id.podcast_list)?.setNestedScrollingEnabled(false)

        // On each call, this checks whether both apps are installed and then compares imageInt
        // against four drawables; an item that matches none of them does nothing.
        myadapter = NoteAdapter(list, this) { itemDto, _ ->
            val pm: PackageManager = packageManager
            val app_installed: Boolean
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // turned into false.
            app_installed = try {
                val spotify = "com.spotify.music"
                pm.getPackageInfo(spotify, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
            var deezer_installed = true
            try {
                val deezer = "deezer.android.app"
                pm.getPackageInfo(deezer, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                deezer_installed = false
            }

            if (itemDto.imageInt == R.drawable.ic_new_spotify) {
                if (app_installed) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("spotify:show:1oPpsdhC8TKSyBH9VDD0uM")
                    // The referrer extra is attached only at API 17 and above, as the check
                    // requires.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://$packageName"))
                    }
                    startActivity(intent)
                } else {
                    AppUtils.openUrl(
                        this,
                        "https://open.spotify.com/show/1oPpsdhC8TKSyBH9VDD0uM",
                        getString(R.string.menu_podcast)
                    )
                }
            }
            // These two destinations have no app path and always go to the web.
            if (itemDto.imageInt == R.drawable.ic_new_googlepodcast) {
                AppUtils.openUrl(
                    this,
                    "https://podcasts.google.com/?feed=aHR0cHM6Ly9hbmNob3IuZm0vcy8xMGJiNjFiNC9wb2RjYXN0L3Jzcw%3D%3D",
                    getString(R.string.menu_podcast)
                )
            }
            if (itemDto.imageInt == R.drawable.ic_new_podanchor) {
                AppUtils.openUrl(this, "https://anchor.fm/example-podcast", getString(R.string.menu_podcast))
            }
            // Same app-or-web choice as the Spotify branch, driven by deezer_installed.
            if (itemDto.imageInt == R.drawable.ic_new_deezer) {
                if (deezer_installed) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("deezer://www.deezer.com/show/929752")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://$packageName"))
                    }
                    startActivity(intent)
                } else {
                    AppUtils.openUrl(this, "https://www.deezer.com/br/show/929752", getString(R.string.menu_podcast))
                }
            }
        }
        findViewById<RecyclerView>(R.id.podcast_list)?.setAdapter(myadapter)
    }

    // =================== Menu (ajuda) ===================
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_help, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button in the action bar behaves like back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.menuhelp -> {
                AppUtils.openUrl(
                    this,
                    "https://podcast.example/help/",
                    getString(R.string.menu_podcast)
                )
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // =================== AdView lifecycle ===================
    override fun onPause() {
        // Pauses the banner before the activity pauses, while onResume resumes it after; both are
        // skipped when no banner was created.
        if (this::adView.isInitialized) adView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (this::adView.isInitialized) adView.resume()
    }

    override fun onDestroy() {
        // Releases the banner before the activity is destroyed; skipped when ads were removed,
        // since the view was never created.
        if (this::adView.isInitialized) adView.destroy()
        super.onDestroy()
    }
}
