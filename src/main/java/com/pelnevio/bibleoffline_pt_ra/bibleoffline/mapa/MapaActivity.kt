/*
 * Draws one journey on a Google map, choosing it by an index stored under "mapa" in the "Options"
 * preferences. The index selects a header entry in R.array.viagem, which sets the camera, and a
 * matching point array in pathArrayIds, which supplies the markers and a connecting polyline. The
 * menu spinner and the forward and back items change the stored index, then finish and restart the
 * activity so that onCreate redraws the map. Tapping a marker opens a dialog; its verse button
 * writes book, chapter and verse preferences and opens a reading screen. A banner ad is requested
 * once, after layout, unless "compra_noads" is true.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa

import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat

import app.bible.ui.AppUtils

import views.ViewIds

import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

class MapaActivity : AppCompatActivity(), GoogleMap.OnMarkerClickListener {
    private var backupManager: BackupManager? = null
    private var prefs: SharedPreferences? = null
    val prefsName = "Options"
    private var prefsEditor: SharedPreferences.Editor? = null

    private var modeSpinner: Spinner? = null

    /**
     * Theme mode read from "modo". Only values of 1 or more apply AppUtils.themeId before the
     * layout is set.
     */
    private var mode = 0

    var tripCount = 0

    /**
     * Position in both trips and pathArrayIds. It is read from "mapa" in onCreate and again in
     * onCreateOptionsMenu, and the menu handlers use it to compute the next or previous index.
     */
    var savedMapIndex = 0

    /**
     * The spinner listener restarts the activity only while this is 0, so the arrow items set it
     * to 1 next to their own restart.
     */
    var reload = 0

    private var adView: AdView? = null

    /**
     * Guards loadAdOnce, because the global layout listener that calls it fires on every layout
     * pass.
     */
    private var adRequested = false

    /**
     * Copied from "compra_noads". The ad view is created only when this is exactly false.
     */
    private var noAds: Boolean? = null

    lateinit var drawables: Array<Drawable>

    /**
     * Tokens from the tapped marker's snippet: description, then the point's fields 0, 1 and 2,
     * which the verse button stores as book, chapter and verse.
     */
    var selectedTokens: Array<String>? = null

    /**
     * Point i of a path is drawn with markerIcons[i], so each position along a path gets its own
     * icon.
     */
    val markerIcons: IntArray = intArrayOf(
        R.drawable.marker1,
        R.drawable.marker2,
        R.drawable.marker3,
        R.drawable.marker4,
        R.drawable.marker5,
        R.drawable.marker6,
        R.drawable.marker7,
        R.drawable.marker8,
        R.drawable.marker9,
        R.drawable.marker10,
        R.drawable.marker11,
        R.drawable.marker12,
        R.drawable.marker13,
        R.drawable.marker14,
        R.drawable.marker15,
        R.drawable.marker16,
        R.drawable.marker17,
        R.drawable.marker18,
        R.drawable.marker19,
        R.drawable.marker20,
        R.drawable.marker21,
        R.drawable.marker22,
        R.drawable.marker23,
        R.drawable.marker24,
        R.drawable.marker25,
        R.drawable.marker26,
        R.drawable.marker27,
        R.drawable.marker28,
        R.drawable.marker29,
        R.drawable.marker30,
        R.drawable.marker31,
        R.drawable.marker32,
        R.drawable.marker33,
        R.drawable.marker34,
        R.drawable.marker35,
        R.drawable.marker36,
        R.drawable.marker37,
        R.drawable.marker38,
        R.drawable.marker39,
        R.drawable.marker40
    )

    /**
     * Semicolon-separated journey headers. Field 3 is the longitude, field 4 the latitude and
     * field 5 the integer zoom of the starting camera.
     */
    lateinit var trips: Array<String>

    /**
     * Points of the current journey. Fields 0–2 feed the verse reference, 3 and 4 are longitude
     * and latitude, 5 is the marker title and 6 the description.
     */
    lateinit var tripPoints: Array<String>

    /**
     * Parallel to tripPoints: markers[i] is the marker added for tripPoints[i], and onMarkerClick
     * matches taps against it by index.
     */
    lateinit var markers: Array<Marker?>

    val pathArrayIds: IntArray = intArrayOf(
        R.array.Paulo1,
        R.array.Paulo2,
        R.array.Paulo3,
        R.array.Paulo4
    )
    /**
     * Converts the container width from pixels to dp for the anchored adaptive banner. For
     * example, 1080 px at density 2.75 gives 392 dp after truncation.
     */
    private fun adaptiveAdSize(): AdSize {
        val d: Display = windowManager.defaultDisplay
        val m = DisplayMetrics()
        d.getMetrics(m)
        val density = m.density
        var widthPixels = findViewById<FrameLayout>(ViewIds.adViewContainer).width.toFloat()

        // A container that has not been measured reports width 0, so the full screen width is used
        // instead.
        if (widthPixels == 0f) {
            widthPixels = m.widthPixels.toFloat()
        }
        val adWidth = (widthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Unit id and size are set before loadAd. The size depends on the measured container, which is
     * why this runs from the layout listener.
     */
    private fun loadAd() {
        adView!!.setAdUnitId(getString(R.string.banner_mapasbiblicos))
        adView!!.setAdSize(adaptiveAdSize())
        val adRequest = AdRequest.Builder()
            .build()
        adView!!.loadAd(adRequest)
    }

    private fun initMap() {
        loadMap()
    }

    /**
     * Everything happens in the getMapAsync callback, so the fields it fills (trips, tripCount,
     * tripPoints, markers) stay uninitialised until the map is ready.
     */
    private fun loadMap() {
        val fragment =
            supportFragmentManager.findFragmentById(R.id.mapview) as SupportMapFragment
        fragment.getMapAsync { googleMap: GoogleMap? ->
            if (googleMap != null) {
                googleMap.clear()
                drawables = arrayOfNulls<Drawable>(40) as Array<Drawable>
                for (i in 0..39) {
                    drawables[i] = resources.getDrawable(markerIcons[i])
                }
                val savedMapIndex = this.savedMapIndex
                trips = resources.getStringArray(R.array.viagem)
                tripCount = trips.size
                // Longitude precedes latitude in the data. For example, fields 3–5 of "35.2",
                // "31.7" and "7" centre on LatLng(31.7, 35.2) at zoom 7.
                val t = trips[savedMapIndex].split(";".toRegex()).toTypedArray()
                val lat = t[4].toFloat()
                val lng = t[3].toFloat()
                val panAndZoom = CameraUpdateFactory.newLatLngZoom(
                    LatLng(lat.toDouble(), lng.toDouble()),
                    t[5].toInt().toFloat()
                )
                googleMap.moveCamera(panAndZoom)
                // The point list comes from the same index as the header, so trips and
                // pathArrayIds must stay aligned.
                tripPoints = resources.getStringArray(pathArrayIds[savedMapIndex])
                val markerCount = tripPoints.size
                markers = arrayOfNulls<Marker>(markerCount)
                val polyOptions = PolylineOptions()
                polyOptions.color(Color.parseColor("#ff57ce73"))
                if (markerCount > 0) {
                    for (i in 0 until markerCount) {
                        val p = tripPoints[i].split(";".toRegex()).toTypedArray()
                        val plat = p[4].toFloat()
                        val plng = p[3].toFloat()
                        polyOptions.add(LatLng(plat.toDouble(), plng.toDouble()))
                        // The snippet packs description and the three reference fields with ";" so
                        // the click handler can split them back out in that order.
                        markers[i] = googleMap.addMarker(
                            MarkerOptions().position(LatLng(plat.toDouble(), plng.toDouble()))
                                .title(p[5]).snippet(p[6] + ";" + p[0] + ";" + p[1] + ";" + p[2])
                                .icon(
                                    BitmapDescriptorFactory.fromResource(
                                        markerIcons[i]
                                    )
                                )
                        )
                        googleMap.setOnMarkerClickListener(this@MapaActivity)
                    }
                }
                // The polyline is added even when there are no points, in which case it is empty.
                googleMap.addPolyline(polyOptions)
            }
        }
    }

    /**
     * Preferences are read before setTheme, and setTheme runs before setContentView so the theme
     * applies to the inflated layout. The map fragment is looked up only after the content view
     * exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences(prefsName, MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)!!
        prefs?.getString("versaob", getString(R.string.versaob))
        savedMapIndex = prefs?.getInt("mapa", 0) ?: 0
        if (mode >= 1) {
            setTheme(AppUtils.themeId(mode, true))
        }
        setContentView(R.layout.main_mapas)
        initMap()
        if (noAds == false) {
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(ViewIds.adViewContainer)
                        .setBackgroundColor(Color.BLACK)
                }
            })

            val adLayout = findViewById<FrameLayout>(ViewIds.adViewContainer)
            adLayout.addView(adView)
            // By the time the layout listener fires, the container has a width, so adaptiveAdSize
            // usually avoids its screen-width fallback.
            findViewById<FrameLayout>(ViewIds.adViewContainer).viewTreeObserver.addOnGlobalLayoutListener {
                    loadAdOnce()
                }
        }
        title = ""
    }

    private fun loadAdOnce() {
        if (!adRequested) {
            adRequested = true
            loadAd()
        }
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        var item: MenuItem?
        val inflater = menuInflater
        inflater.inflate(R.menu.mapa_menu, menu)
        try {
            savedMapIndex = prefs?.getInt("mapa", 0) ?: 0
        } catch (e: Exception) {
        }
        item = menu?.findItem(R.id.mapa_viagem)
        modeSpinner = MenuItemCompat.getActionView(item).findViewById<View>(R.id.mapa_mode_spinner) as Spinner
        modeSpinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, idx: Int, id: Long) {
                // Restarts only for a real change made while not already reloading. The new index
                // is committed first so the restarted instance reads it in onCreate.
                if (idx != savedMapIndex && reload == 0) {
                    prefsEditor!!.putInt("mapa", idx)
                    prefsEditor!!.commit()
                    finish()
                    startActivity(intent)
                }
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        })
        // Selecting the stored index matches savedMapIndex, so the listener above does not restart
        // the activity.
        modeSpinner!!.setSelection(savedMapIndex)
        val resetTextColor = AppUtils.lightTema(mode)
        if (resetTextColor) {
            var i = 0
            val items = menu?.size() ?: 0
            while (i < items) {
                item = menu?.getItem(i)
                val drawable = item?.icon
                if (drawable != null) {
                    // mutate keeps the white filter from spreading to other users of the same
                    // drawable's shared state.
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(this, R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
                i++
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.mapa_avancar -> {
                try {
                    // Wraps forward, e.g. with tripCount 4, index 3 becomes 0. The spinner is
                    // moved too, and the commit precedes the restart.
                    if (savedMapIndex == tripCount - 1) {
                        prefsEditor!!.putInt("mapa", 0)
                        if (modeSpinner != null) {
                            modeSpinner!!.setSelection(0)
                        }
                        prefsEditor!!.commit()
                    } else {
                        prefsEditor!!.putInt("mapa", savedMapIndex + 1)
                        if (modeSpinner != null) {
                            modeSpinner!!.setSelection(savedMapIndex + 1)
                        }
                        prefsEditor!!.commit()
                    }
                    // Tells the backup service that the preferences changed, then restarts with
                    // the same intent so loadMap draws the new journey.
                    backupManager!!.dataChanged()
                    reload = 1
                    finish()
                    startActivity(intent)
                } catch (e: Exception) {
                }
                return true
            }

            R.id.mapa_voltar -> {
                try {
                    // Wraps backward, e.g. with tripCount 4, index 0 becomes 3.
                    if (savedMapIndex == 0) {
                        prefsEditor!!.putInt("mapa", tripCount - 1)
                        try {
                            if (modeSpinner != null) {
                                modeSpinner!!.setSelection(tripCount - 1)
                            }
                            prefsEditor!!.commit()
                        } catch (npe: NullPointerException) {
                        }
                    } else {
                        prefsEditor!!.putInt("mapa", savedMapIndex - 1)
                        if (modeSpinner != null) {
                            modeSpinner!!.setSelection(savedMapIndex - 1)
                        }
                        prefsEditor!!.commit()
                    }
                    backupManager!!.dataChanged()
                    reload = 1
                    finish()
                    startActivity(intent)
                } catch (e: Exception) {
                }
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }


    /**
     * Finds the tapped marker by linear comparison against markers. Returning true marks the tap
     * as consumed, so the map's default marker behaviour is skipped in favour of the dialog.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        val l = markers.size - 1
        var i = 0
        if (l >= 0) {
            do {
                if (marker == markers[i]) {
                    val t = tripPoints[i].split(";".toRegex()).toTypedArray()
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    builder.setTitle(markers[i]?.title)
                    // Token 0 is the description shown as the message, and tokens 1–3 are used by
                    // the verse button.
                    selectedTokens = markers[i]?.snippet?.split(";".toRegex())?.toTypedArray()
                    builder.setMessage(selectedTokens?.get(0))
                    builder.setCancelable(false)

                    // cancel
                    builder.setPositiveButton(getString(R.string.cancel),
                        DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
                    // Stores chapter and verse (1 when no tokens are present) and the book, then
                    // opens the drawer screen when "escolheumenu" is 1 and YourAppMainActivity
                    // otherwise.
                    builder.setNegativeButton(getString(R.string.gotoverse),
                        DialogInterface.OnClickListener { dialog, which ->
                            val prefs = getSharedPreferences(prefsName, MODE_PRIVATE)
                            val prefsEditor = prefs.edit()
                            prefsEditor.putInt("cap", selectedTokens?.get(2)?.toInt() ?: 1)
                            prefsEditor.putInt("ver", selectedTokens?.get(3)?.toInt() ?: 1)
                            prefsEditor.putString("livro", selectedTokens?.get(1))
                            // apply writes asynchronously; the started screen reads the same
                            // "Options" file.
                            prefsEditor.apply()
                            val escolheuMenu = prefs.getInt("escolheumenu", 1)
                            val i = Intent(this, YourAppMainActivity::class.java)
                            if (escolheuMenu == 1) {
                                this.startActivity(Intent(this, YourAppMainActivityDrawer::class.java))
                            } else {
                                this.startActivity(i)
                            }
                        }
                    )
                    builder.show()
                }
                // The loop keeps scanning after a match, and a tap that matches no marker opens no
                // dialog.
                i++
            } while (i <= l)
        }
        return true
    }
}
