/*
 * Shows a list of devotionals read from Firebase Remote Config and handles the result of a sign-in
 * flow. On creation it picks a theme from saved options, sets up a one- or two-column grid, builds
 * the list models and binds them through DestaqueAdapter. An adaptive banner is requested once,
 * after its container has been laid out, and is paused, resumed and destroyed with the activity.
 * After a successful sign-in it fetches the messaging token, writes the user's profile under
 * users/<uid> in Realtime Database, then opens TalmidimActivityAnimation 100 ms later.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DestaqueAdapter
import app.bible.ui.AppUtils
import views.ViewIds
import app.model.DestaqueModel
import app.model.DevotionalInfo
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class DevocionaisActivity : AppCompatActivity() {
    private var adapter: DestaqueAdapter? = null
    private var prefs: SharedPreferences? = null
    /**
     * Theme index read from the "modo" preference; 0 keeps the manifest theme.
     */
    private var mode = 0
    private var adsDisabled: Boolean? = null
    private var bibleVersion: String? = null
    private lateinit var adView: AdView
    /**
     * Built by loadDevocionais and handed to the adapter in onCreate, so it must be assigned
     * before the adapter is created.
     */
    private lateinit var destaqueModels: MutableList<DestaqueModel>
    private var adRequested = false

    /**
     * These four lists are parallel: index i of each describes the same devotional, and they stay
     * uninitialized when the remote JSON cannot be parsed.
     */
    lateinit var devocionais_cod: ArrayList<String>
    lateinit var devocionais_playlistid: ArrayList<String>
    lateinit var devocionais_title: ArrayList<String>
    lateinit var devocionais_subtitle: ArrayList<String>

    /**
     * Parses the remote JSON into the four parallel lists and turns each index into a
     * DestaqueModel, passing the code as both third and fifth arguments.
     */
    private fun loadDevocionais() {
        val config = FirebaseRemoteConfig.getInstance()

        val devocionaislista: String = when {
            config.getString("devocionaislista").isNotEmpty() -> {
                config.getString("devocionaislista")
            }
            else -> {
                ""
            }
        }

        // Gson returns null for an empty string, so a missing config value leaves the lists unset
        // rather than throwing.
        val devocionais = Gson().fromJson(devocionaislista, DevotionalInfo::class.java)
        if (devocionais != null) {
            devocionais_cod = devocionais.devocionais_cod
            devocionais_playlistid = devocionais.devocionais_playlistid
            devocionais_title = devocionais.devocionais_title
            devocionais_subtitle = devocionais.devocionais_subtitle
        }

        destaqueModels = ArrayList()

        // The isInitialized check covers both a null parse and an earlier run that never assigned
        // the lists; an empty array yields an empty model list.
        if (::devocionais_cod.isInitialized && devocionais_cod.size >= 1) {
            val strLanguage = Locale.getDefault().language
            var cont = 0
            // Every list is indexed by cont, so each of the other three must be at least as long
            // as devocionais_cod or the loop throws.
            repeat(devocionais_cod.size) {
                if (cont == 0) {
                    var aux = DestaqueModel()
                    aux = DestaqueModel(
                        devocionais_playlistid[cont],
                        devocionais_title[cont],
                        devocionais_cod[cont],
                        devocionais_subtitle[cont],
                        devocionais_cod[cont]
                    )
                    destaqueModels.add(aux)
                } else {
                    // Entries after the first are skipped only when BIBLE_LANGUAGE is
                    // "apostolica"; with "ko" every entry is added, e.g. three codes give three
                    // models.
                    if (BIBLE_LANGUAGE == "apostolica") {

                    } else {
                        val aux = DestaqueModel(
                            devocionais_playlistid[cont],
                            devocionais_title[cont],
                            devocionais_cod[cont],
                            devocionais_subtitle[cont],
                            devocionais_cod[cont]
                        )
                        destaqueModels.add(aux)
                    }
                }
                cont += 1
            }
        }
    }

    /**
     * Converts the banner container's width from pixels to dp for the adaptive size; e.g. 1080 px
     * at density 2.625 gives 411 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(ViewIds.adViewContainer).width.toFloat()
        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the sign-in request code 201 is handled; other results are ignored after the
        // superclass call.
        if (requestCode == RC_SIGN_IN) {
            val response = IdpResponse.fromResultIntent(data)
            if (resultCode == RESULT_OK) {
                onSignInSucceeded(requestCode, 1)
            } else {
                // A null response means the user backed out of the sign-in screen.
                if (response == null) {
                    showSnackbar(R.string.sign_in_cancelled)
                    return
                }
                // Error code 1: no network
                if (response.error!!.errorCode == 1) {
                    showSnackbar(R.string.no_internet_connection)
                    return
                }
                showSnackbar(R.string.unknown_error)
            }
        }
    }

    private fun loadAd() {
        adView.adUnitId = getString(R.string.banner_devocionais)
        adView.adSize = getAdSize()
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Failures while building or showing the snackbar are swallowed so a message never crashes the
     * activity.
     */
    private fun showSnackbar(messageId: Int) {
        try {
            Snackbar.make(window.decorView.rootView, messageId, Snackbar.LENGTH_LONG).show()
        } catch (_: Exception) {
            // nada
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        val editor = prefs?.edit()
        adsDisabled = true
        mode = prefs?.getInt("modo", 0) ?: 0
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))

        // The theme must be set before setContentView, because views inflated afterwards keep the
        // theme that was current when they were created.
        if (mode >= 1) {
            setTheme(AppUtils.themeFor(mode, adsDisabled))
        }

        setContentView(R.layout.activity_devocionais)

        findViewById<RecyclerView>(ViewIds.devocionaisRecycler).setHasFixedSize(true)

        // One column by default
        var layoutManager2: LinearLayoutManager = GridLayoutManager(this, 1)
        // In landscape bind two columns
        val orientation = this.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager2 = GridLayoutManager(this, 2)
        }
        layoutManager2.orientation = LinearLayoutManager.VERTICAL

        findViewById<RecyclerView>(ViewIds.devocionaisRecycler).layoutManager = layoutManager2
        // Must run before the adapter is built, since it assigns destaqueModels.
        loadDevocionais()

        val loc = resources.configuration.locale
        val country = loc.country
        if (!country.contains("US")) {
            country.contains("CA")
        }
        adapter = DestaqueAdapter(destaqueModels, this)
        findViewById<RecyclerView>(ViewIds.devocionaisRecycler).adapter = adapter
        title = getString(R.string.devotionals)

        // The ad view is only created in this branch, which is why the lifecycle methods check
        // isInitialized before touching it.
        if (adsDisabled == false) {
            val adView = AdView(this)
            this.adView = adView
            findViewById<FrameLayout>(ViewIds.adViewContainer).addView(adView)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // The container turns black only after an ad actually arrives, so it stays
                    // unstyled while empty.
                    findViewById<FrameLayout>(ViewIds.adViewContainer).setBackgroundColor(Color.BLACK)
                }
            }
            // Cuando el layout ya tiene tamaño → ahora sí cargamos una vez
            val ads = this@DevocionaisActivity
            // The global layout callback fires on every layout pass; loadAdOnce turns that into a
            // single request made once the container has a real width for getAdSize.
            findViewById<FrameLayout>(ViewIds.adViewContainer).viewTreeObserver.addOnGlobalLayoutListener {
                loadAdOnce(ads)
            }
        }
    }

    // Ensure we only request the ad once (for banners)
    private fun loadAdOnce(ads: DevocionaisActivity) {
        // The flag is set before loading so a layout pass triggered by the ad itself cannot start
        // a second request.
        if (!ads.adRequested) {
            ads.adRequested = true
            ads.loadAd()
        }
    }

    public override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) {
            adView.pause()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        if (::adView.isInitialized) {
            adView.destroy()
        }
    }

    override fun onResume() {
        // The ad is resumed before the superclass call, mirroring pause and destroy, which run
        // after it.
        if (::adView.isInitialized) {
            adView.resume()
        }
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        return if (itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Request code matched in onActivityResult to recognise the sign-in result.
         */
        private const val RC_SIGN_IN = 201
        private const val BIBLE_LANGUAGE = "ko"
    }

    /**
     * Only reacts to request code 201; the second argument is not read.
     */
    private fun onSignInSucceeded(requestCode: Int, resultCode: Int) {
        // Sign-in request (código 201)
        if (requestCode == RC_SIGN_IN) {
            // Token fetch and database write run asynchronously, so the next screen may open
            // before they finish.
            fetchTokenAndSaveUser(bibleVersion)

            try {
                val ads = this@DevocionaisActivity
                // The 100 ms delay posts the start of TalmidimActivityAnimation to the main looper
                // instead of starting it inside the result callback; any exception is dropped.
                Handler().postDelayed({
                    try {
                        val intent = Intent(ads, TalmidimActivityAnimation::class.java)
                        ads.startActivity(intent)
                    } catch (_: Exception) {
                        // nada
                    }
                }, 100)
            } catch (_: Exception) {
                // nada
            }
        }
    }

    private fun fetchTokenAndSaveUser(version: String?) {
        val ads = this@DevocionaisActivity
        // The token arrives asynchronously, and the save runs in the completion listener once it
        // is available.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            saveUserToDatabase(ads, version, task)
        }
    }

    /**
     * Requires a signed-in Firebase user, since the uid is taken with a non-null assertion and
     * used as the database key.
     */
    private fun saveUserToDatabase(ctx: DevocionaisActivity, version: String?, task: Task<String>) {
        val token = task.result.toString()

        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val userId = user!!.uid

        val language = Locale.getDefault().language

        // Country
        var country: String
        // Network country comes from the telephony service; any failure leaves it empty so the
        // field is simply omitted.
        try {
            val tm = ctx.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            country = tm.networkCountryIso
        } catch (_: Exception) {
            country = ""
        }

        // Update user data in the Database
        val mDatabase = FirebaseDatabase.getInstance().reference
        val currentUserDb = mDatabase.child("users").child(userId)

        // Empty values are left out of the map, so updateChildren never overwrites a stored field
        // with a blank.
        val userData = HashMap<String, Any>()
        if (!TextUtils.isEmpty(user.displayName)) {
            userData["username"] = user.displayName!!
        }
        if (!TextUtils.isEmpty(user.email)) {
            userData["email"] = user.email!!
        }
        if (!TextUtils.isEmpty(language)) {
            userData["language"] = language
        }
        if (!TextUtils.isEmpty(token)) {
            userData["tokenid"] = token
            // Keys starting with a slash are child paths, so this writes
            // users/<uid>/notificationTokens/<token> = "true" alongside the flat fields.
            userData["/notificationTokens/$token"] = "true"
        }
        if (!TextUtils.isEmpty(country)) {
            userData["country"] = country
        }
        if (!TextUtils.isEmpty(version)) {
            userData["version"] = version!!
            // For a version of ABC this stores version = ABC and versions/ABC = "true", keeping
            // every version the user has used as a key.
            userData["/versions/$version"] = "true"
        }
        userData["os"] = "android"
        userData["/planos/talmidim"] = "true" // Add Talmidim plan by default

        // updateChildren writes only the listed keys and paths, leaving other children under the
        // user node untouched.
        currentUserDb.updateChildren(userData)
    }
}
