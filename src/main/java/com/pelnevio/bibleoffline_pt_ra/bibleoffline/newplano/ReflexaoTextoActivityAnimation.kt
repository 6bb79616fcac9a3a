/*
 * Shows one reading plan as a collapsing header over a tab strip with one tab per day, and tracks
 * which day the reader is on. onCreate reads the plan code, title and image from the launching
 * intent, stores a start date in the "Options" preferences on first open, computes the days
 * elapsed and the plan's row in the resource arrays, then runs setupTabs before setupViews, since
 * both read those fields. Progress is kept in preferences under keys that begin with the plan code
 * and an underscore; updateDaysLeft counts them and the remove and restart actions delete them.
 * The floating button and the days-left button open other plan screens with the current tab, and
 * the menu handles daily notifications, sharing through a short dynamic link, plan info and reset.
 * A banner ad is added only while the no-ads purchase flag is false.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import androidx.viewpager.widget.ViewPager

import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Picasso

import app.bible.ui.CardItem
import app.bible.ui.AppUtils
import app.bible.ui.TabPagerAdapter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import fragments.PlanDayFragment

class ReflexaoTextoActivityAnimation : AppCompatActivity() {
    /**
     * Found in setupTabs; shows either the number of unread days or the up-to-date message, and
     * opens the check screen under request code 99.
     */
    private var daysLeftButton: Button? = null
    /**
     * These five hold the raw remote config strings read in setupViews; entries at the same "@"
     * position belong to the same plan.
     */
    private var promoActive: String? = null
    private var promoSubtitle: String? = null
    private var promoButtonText: String? = null
    private var promoHttp: String? = null
    private var promo: String? = null
    /**
     * Created only when noAds is false, so every lifecycle call below checks isInitialized before
     * touching it.
     */
    private lateinit var adView: AdView
    /**
     * The global layout listener fires on every layout pass; this flag makes it request a banner
     * only once.
     */
    private var adLoaded = false
    var toolbar: Toolbar? = null
        private set
    private var collapsingToolbar: CollapsingToolbarLayout? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    /**
     * Filled in setupViews and indexed by planIndex; subtitles also feeds the share description,
     * so sharePlano relies on setupViews having run.
     */
    lateinit var titles: Array<String?>
    lateinit var subtitles: Array<String?>
    lateinit var corpotexto: Array<String?>
    /**
     * Position of planCode in R.array.string_cod, or 0 when the code is not listed; it picks the
     * row in every parallel resource array.
     */
    var planIndex: Int = 0
        private set
    private var mode: Int? = null
    private var noAds: Boolean? = null
    var planCode: String? = null
        private set
    var planTitle: String? = null
        private set
    var planImage: String? = null
        private set
    /**
     * Day the plan began, read from the "<planCode>_date" preference; setupAdapter adds the tab
     * index to it for each tab label.
     */
    private var startDate: Date? = null
    private var daysElapsed = 0
    /**
     * Zero-based selected day; written by the tab listener and onActivityResult, read by openPlano
     * and the days-left button.
     */
    var currentTab: Int = 0
    private var pushEnabled = 0
    /**
     * Today's day of the plan, capped at lastTab; set once in setupTabs and used as the target in
     * updateDaysLeft.
     */
    private var totalDays = 0
    /**
     * Index of the final day, one less than the length of the plan's day array.
     */
    var lastTab: Int = 0
        private set
    /**
     * The "Options" file: theme mode, push flag, no-ads flag and every per-plan key.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var fab: FloatingActionButton? = null
    private var analytics: FirebaseAnalytics? = null
    private var clickLogTag: String? = "Cliquei 4 : "
    /**
     * Set in setupViews to the header image URL and reused as the share preview image.
     */
    private var imageUrl: String? = ""


    /**
     * Order matters here: the theme goes on before setContentView, startDate and daysElapsed must
     * exist before setupTabs builds the pager, and planIndex must exist before setupViews reads
     * the resource rows.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()

        // Missing keys default to ads shown, theme mode 0 and notifications off.
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)
        pushEnabled = prefs?.getInt("pushplanoF", 0)?:0

        // The theme is only applied to views inflated after it, so this must come before
        // setContentView; mode 0 keeps the manifest theme.
        if (mode!! >= 1){
            setTheme(AppUtils.getThemeResource(mode, false))
        }

        setContentView(R.layout.reflexaotextoanimation)

        analytics = FirebaseAnalytics.getInstance(this)

        val intent = intent

        planCode = intent.getStringExtra(EXTRA_PLANO)
        planTitle = intent.getStringExtra(EXTRA_PLANO_TITULO)
        planImage = intent.getStringExtra(EXTRA_PLANO_IMAGE)

        val milliseconds = System.currentTimeMillis()
        val date = Date(milliseconds)
        var planStart: Long? = prefs?.getLong(planCode + "_date", date.time)

        // No start date stored yet: the plan starts today
        if (planStart == date.time){
            prefsEditor?.putLong(planCode + "_date", date.time)
            prefsEditor?.apply()

            // On first open the daily reminder is scheduled only when the stored push flag is 1.
            if(pushEnabled==1){ Log.v(TAG, "Ativando Notificação"); schedulePlanNotification(planCode, planTitle, planImage, true)}

            val params = Bundle()
            params.putString("planosid", planCode)
            // planoStart is logged once per start, since later opens find the stored date.
            analytics!!.logEvent("planoStart", params)
        }

        // Any saved value is used as is; on first open it equals the current time.
        startDate = planStart?.let { Date(it) }!!
        // Both dates are passed through truncateToDay before daysBetween, so the time of day of
        // the start does not matter; the result decides which tab opens.
        daysElapsed = AppUtils.daysBetween(AppUtils.truncateToDay(startDate), AppUtils.truncateToDay(date))

        val r = resources
        // The plan code names an array resource whose length is the number of days; getIdentifier
        // returns 0 when no array has that name, and obtainTypedArray then throws.
        val typedArray = r.obtainTypedArray(r.getIdentifier(planCode, "array", packageName))
        val types = r.obtainTypedArray(R.array.string_cod)
        planIndex = 0
        // Scans the whole code list; if the code appears twice the later position wins.
        val ni = types.length()
        if (ni > 0) {
            var i = 0
            do {
                val name : String  = types.getString(i) as String
                if (name == planCode) {
                    planIndex = i
                }
            } while (++i < ni)
        }

        // Only a false value shows ads; a true purchase flag skips creating the AdView entirely.
        if (noAds == false) {
            adView = AdView(this)
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // The container turns black only once a banner has actually loaded.
                    findViewById<FrameLayout>(R.id.ad_view_container).setBackgroundColor(Color.BLACK)
                }
            })
            findViewById<FrameLayout>(R.id.ad_view_container).addView(adView)
            // Loads the banner once the container has a width
            findViewById<FrameLayout>(R.id.ad_view_container).viewTreeObserver.addOnGlobalLayoutListener {
                if (!adLoaded) {
                    adLoaded = true
                    loadAd()
                }
            }
        }

        // setupTabs must run first because it calls setSupportActionBar, and setupViews
        // dereferences supportActionBar right away.
        setupTabs(typedArray)
        types.recycle()
        setupViews()
    }

    /**
     * Binds the toolbar, pager and tabs, builds one page per day, then selects today's day and
     * refreshes the day counters.
     */
    private fun setupTabs(typedArray: TypedArray) {
        toolbar = findViewById(R.id.toolbar)
        viewPager = findViewById(R.id.tabanim_viewpager)
        tabLayout = findViewById(R.id.tabanim_tabs)
        daysLeftButton = findViewById(R.id.diasfaltaplano)

        fab = findViewById<FloatingActionButton>(R.id.floatingActionButton)

        // Opens the reading for whichever tab is selected when the button is pressed.
        fab!!.setOnClickListener {
            openPlano()
        }
        fab!!.bringToFront()

        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Kept in sync so the floating button, the days-left button and the counter text
                // all use the tab the reader chose.
                currentTab = tab.position

                Log.v("Plano: ", "" + planIndex)
                val restantetext = findViewById<TextView>(R.id.dias_totais)
                // Shows the one-based day and total: on the 4th day of a 30-day plan, currentTab 3
                // and lastTab 29 give 4 and 30.
                restantetext.setText(String.format(getString(R.string.diastotaisplano), currentTab+1, lastTab+1))
                // planoFinish is logged every time the last tab is selected, not only once.
                if (currentTab == lastTab) {
                    val params = Bundle()
                    params.putString("planosid", planCode)
                    analytics!!.logEvent("planoFinish", params)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // The pager is filled from typedArray directly, because lastTab is only set on the next
        // lines.
        setSupportActionBar(toolbar)
        setupAdapter(viewPager, typedArray)
        tabLayout!!.setupWithViewPager(viewPager)
        // A 30-entry day array gives lastTab 29.
        lastTab = typedArray.length() - 1
        // Caps today's day at the last one: with lastTab 29 and 40 days elapsed, currentTab
        // becomes 29; with 5 elapsed it stays 5.
        currentTab = if (daysElapsed > lastTab) lastTab else daysElapsed
        totalDays = currentTab
        // Opening a plan whose end date has passed logs planoFinish as well.
        if (totalDays == lastTab) {
            val params = Bundle()
            params.putString("planosid", planCode)
            analytics!!.logEvent("planoFinish", params)
        }
        // Any exception from here on is ignored, so the steps after a failing one are skipped
        // without notice.
        try {
            viewPager!!.setCurrentItem(currentTab)
            val todaysDate = AppUtils.addDays(startDate, currentTab)
            val dateFormat = SimpleDateFormat("MMM dd")
            val todaysDateString = dateFormat.format(todaysDate)
            val restantetext = findViewById<TextView>(R.id.dias_totais)
            restantetext.setText(String.format(getString(R.string.diastotaisplano), currentTab+1, lastTab+1))
            // Sends the tab selected at click time; the result comes back in onActivityResult
            // under request code 99.
            daysLeftButton?.setOnClickListener{
                val intent = Intent(this, CheckPlanoActivity::class.java)
                Log.v("Jordan", "Estou na TAB $currentTab")
                intent.putExtra(EXTRA_PLANO, planCode)
                intent.putExtra(EXTRA_PLANO_TITULO, planTitle)
                intent.putExtra(EXTRA_PLANO_IMAGE, planImage)
                intent.putExtra(EXTRA_PLANO_TAB, currentTab)
                startActivityForResult(intent, 99)
            }
            // Needs totalDays and lastTab, which are set above.
            updateDaysLeft()
        } catch (e: Exception) { }
    }

    /**
     * Fills the header from the resource rows at planIndex, shows the remote config promotion if
     * one matches this plan, and sets icon tinting for the theme.
     */
    private fun setupViews() {
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        coordinatorLayout = findViewById(R.id.rootLayout)

        val fontSize = getSharedPreferences("pref",0).getFloat("tamanhotexto",18.0F)
        val r = resources
        val ar = r.obtainTypedArray(R.array.string_titulo)
        val ar2 = r.obtainTypedArray(R.array.string_descricao)

        // Exceptions while copying the arrays are ignored, leaving the remaining entries null.
        try {
            titles = arrayOfNulls(ar.length())
            subtitles = arrayOfNulls(ar2.length())
            corpotexto = arrayOfNulls(ar2.length())
            val ni: Int = ar2.length()
            if (ni > 0) {
                var i = 0
                do {
                    val item = CardItem()
                    titles[i] = ar.getString(i)
                    subtitles[i] = ar2.getString(i)
                    corpotexto[i] = ar2.getString(i)
                } while (++i < ni)
            }
        } catch (e : Exception){}

        val typedArray: TypedArray = resources.obtainTypedArray(R.array.image_icon)
        val ft: TypedArray = resources.obtainTypedArray(R.array.image_fundo)

        collapsingToolbar = findViewById(R.id.collapsingToolbarLayout)
        // The collapsing title comes from the same row as the plan's other resources.
        collapsingToolbar!!.title = titles[planIndex]

        val appBarLayout: AppBarLayout = findViewById(R.id.appBarLayout)
        val image = findViewById<ImageView>(R.id.imagemPrincipal)
        val fontView = findViewById<TextView>(R.id.string_descricao)

        val imageBaseUrl = AppUtils.getImageBaseUrl()
        // Built as base URL, "/drawable/", the name at planIndex in image_fundo and ".jpg";
        // sharePlano uses this string.
        imageUrl = imageBaseUrl + "/drawable/" + ft.getString(planIndex) + ".jpg"

        // The same gradient drawable is shown while loading and when the load fails.
        Picasso.get().load(imageBaseUrl + "/drawable/" + ft.getString(planIndex) + ".jpg")
                .placeholder(R.drawable.degrade_bgrey)
                .error(R.drawable.degrade_bgrey)
                .into(image)


        // A missing icon entry yields resource id 0 from getResourceId.
        val drawable: Drawable? = VectorDrawableCompat.create(r, typedArray.getResourceId(planIndex, 0), theme)
        findViewById<ImageView>(R.id.image_icon).setImageDrawable(drawable)
        findViewById<TextView>(R.id.string_titulo).text = ar.getString(planIndex)
        fontView.setText(ar2.getString(planIndex))
        // Lets the window draw its own status bar background on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            val w = this.window
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        Log.d(clickLogTag, "$planIndex ")

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Remote config holds "@"-separated lists; the same index applies to every list
        try {
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            promoActive = mFirebaseRemoteConfig.getString("plano_promo_ativo")
            promoSubtitle = mFirebaseRemoteConfig.getString("plano_promo_subtitle")
            promoButtonText = mFirebaseRemoteConfig.getString("plano_promo_button_text")
            promoHttp = mFirebaseRemoteConfig.getString("plano_promo_http")
            promo = mFirebaseRemoteConfig.getString("plano_promo")
            // Example: plano_promo "a@b", plano_promo_ativo "false@true" and planCode "b" match at
            // position 1, so the promo button appears with the second subtitle, button text and
            // link.
            val plano_promo: Array<String?> = promo!!.split("@").toTypedArray()
            var i = 0
            val ni = plano_promo.size - 1
            if (i <= ni) {
                do {
                    if (plano_promo[i] == planCode) {
                        val promoAtivo: Array<String?> = promoActive!!.split("@").toTypedArray()
                        // Only the exact string "true" activates the promotion.
                        if (promoAtivo[i] == "true") {
                            val button = findViewById<Button>(R.id.button3)
                            button.visibility = View.VISIBLE
                            val text: Array<String?> = promoSubtitle!!.split("@").toTypedArray()
                            val buttonText: Array<String?> = promoButtonText!!.split("@").toTypedArray()
                            val http: Array<String?> = promoHttp!!.split("@").toTypedArray()
                            val linkhttp = http[i]
                            val namepremium = text[i]!!
                            // The promo subtitle replaces the plan description shown in the
                            // header.
                            fontView.setText(text[i])
                            button.text = buttonText[i]
                            // The click logs clickBuyPlano with the plan code as item_id before
                            // opening the link.
                            button.setOnClickListener {
                                val params = Bundle()
                                params.putString("item_id", planCode)
                                analytics!!.logEvent("clickBuyPlano", params)
                                AppUtils.openUrl(this, linkhttp, namepremium)
                            }
                        }
                    }
                } while (i++ < ni)
            }
        } catch (e : Exception){
            // Any failure while reading or splitting the lists is logged and the promotion stays
            // hidden.
            Log.v("audioscroll", e.localizedMessage)
        }
        val appBarY = findViewById<AppBarLayout>(R.id.appBarLayout)


        // Only theme mode 0 switches icon colours while scrolling; every other mode keeps a white
        // arrow.
        if(mode == 0){
            collapsingToolbar?.setCollapsedTitleTextColor(Color.BLACK)
            // Runs on every offset change and fetches fresh drawables each time before tinting
            // them.
            appBarY.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBar, offset ->
                val upArrow: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
                // Past 325 pixels of upward scroll the arrow and overflow icons turn black;
                // otherwise they are white.
                if (offset < -325) {
                    upArrow!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
                    supportActionBar!!.setHomeAsUpIndicator(upArrow)

                    val resupArrow: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.ic_more_vert_black_24dp, null)
                    resupArrow!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
                    toolbar!!.overflowIcon = resupArrow

                } else {
                    upArrow!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
                    supportActionBar!!.setHomeAsUpIndicator(upArrow)
                    supportActionBar!!.setDisplayHomeAsUpEnabled(true)

                    val resupArrow: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.ic_more_vert_black_24dp, null)
                    resupArrow!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
                    toolbar!!.overflowIcon = resupArrow
                }
            })
        } else {
            // Non-default themes get a fixed white arrow and no scroll listener.
            val upArrow: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_white_black_24dp, null)
            upArrow!!.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(upArrow)

        }
    }

    /**
     * Adds one PlanDayFragment per entry in the plan's array, passing the day index and labelling
     * each tab with the day number and its date.
     */
    private fun setupAdapter(viewPager: ViewPager?, typedArray: TypedArray?) {
        val adapter = TabPagerAdapter(supportFragmentManager)
        // Keeps two pages on each side of the current one alive.
        viewPager?.offscreenPageLimit = 2

        val ni = typedArray!!.length()
        if (ni > 0) {
            var i = 0
            do {
                // The label date is startDate plus i days: with a start on March 1, i of 2 gives
                // "3" over "Mar 03", formatted in the default locale.
                val todaysDate = AppUtils.addDays(startDate, i)
                val dateFormat = SimpleDateFormat("MMM dd")
                val todaysDateString = dateFormat.format(todaysDate)

                adapter.addFragment(PlanDayFragment.newInstance(planCode, i), (i+1).toString() + "\n" + todaysDateString)
            } while (++i < ni)
        }
        // Assigned after all fragments are added, so setupWithViewPager in setupTabs sees every
        // tab.
        viewPager!!.adapter = adapter
    }

    /**
     * The ad unit id and size are set before loadAd, since AdView needs both before a request.
     */
    private fun loadAd() {
        adView.setAdUnitId(getString(R.string.banner_planosbiblicos))
        adView.adSize = adSize
        val adRequestBuilder = AdRequest.Builder().build()
        adView.loadAd(adRequestBuilder)
    }

    /**
     * Converts the container width from pixels to dp for an anchored adaptive banner.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidth = findViewById<FrameLayout>(R.id.ad_view_container).width.toFloat()
            // Before the first layout the container reports width 0, so the full screen width is
            // used.
            if (adWidth == 0f) {
                adWidth = outMetrics.widthPixels.toFloat()
            }
            // Example: a 1080 pixel width at density 2.625 asks for a 411 dp banner.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (adWidth / density).toInt())
        }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_reflexaotextoanimation, menu)
        return true
    }

    override fun onPostCreate(savedInstanceState: Bundle?) { super.onPostCreate(savedInstanceState) }

    /**
     * Handles request 99 from the days-left button.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                // Jumps to the tab the check screen returned, or to day 0 if it sent none.
                currentTab = data!!.getIntExtra("tabPosition", 0)
                viewPager!!.setCurrentItem(currentTab)
            }
            // Result code 365 with restart true reopens this screen.
            if (resultCode == 365){
                val restart = data!!.getBooleanExtra("restart", false)
                // Relaunching with the same intent makes onCreate run again and rebuild everything
                // from stored preferences.
                if (restart){ finish(); startActivity(intent)}
            }
        }
    }

    /**
     * Recounts on each return so read flags written while away show in the button.
     */
    override fun onResume() { super.onResume(); updateDaysLeft(); if (::adView.isInitialized) adView.resume() }

    override fun onPause() { super.onPause(); if (::adView.isInitialized) adView.pause(); }

    override fun onConfigurationChanged(newConfig: Configuration) { super.onConfigurationChanged(newConfig) }

    override fun onDestroy() { super.onDestroy(); if (::adView.isInitialized) adView.destroy() }

    // Counts the days marked as read up to today's day of the plan
    private fun updateDaysLeft() {
        var daysFeitos = 0
        if (lastTab > 0) {
            var dia = 0
            do {
                // A day counts as read when "<planCode>_<day>_0" is true.
                if (prefs!!.getBoolean(planCode + "_" + dia + "_0", false)) {
                    daysFeitos++
                }
            } while (++dia <= totalDays && dia < lastTab)
        }
        // Example: on day 3 with days 0 and 2 read, daysFeitos is 2 and the button shows 1 day
        // left; at 3 or more it shows the up-to-date text.
        if (daysFeitos >= totalDays) {
            daysLeftButton!!.setText(getString(R.string.diasemdiaplano))
        } else {
            daysLeftButton!!.text = java.lang.String.format(getString(R.string.diasfaltaplano), totalDays-daysFeitos)
        }
    }

    /**
     * Schedules or cancels the daily plan reminder handled by Notification_Plano_Receiver.
     */
    protected fun schedulePlanNotification(code: String?, title: String?, image: String?, enable: Boolean){
        val instance = Calendar.getInstance()
        // The first reminder fires 23 hours from now.
        instance.add(Calendar.HOUR, 23)
        Log.v("Plano Data: ", instance.time.toString() + "")
        // The plan code's hash is both the request code and the notification id; a null code
        // hashes to 0 in Kotlin.
        val notId = code.hashCode()
        val intent = Intent(applicationContext, Notification_Plano_Receiver::class.java)
        intent.putExtra("notId", notId)
        intent.putExtra("titPlano", title)
        intent.putExtra("imgPlano", image)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // rescheduling keeps one alarm per plan.
        val pending = PendingIntent.getBroadcast(applicationContext, notId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarm = getSystemService(ALARM_SERVICE) as AlarmManager
        if (enable){
            Log.v(TAG, "Notificação salva")
            // Repeats every 86,400,000 ms, which is 24 hours.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, instance.timeInMillis, 86400000 ,pending)

        } else { alarm.cancel(pending) }
    }

    /**
     * Menu actions; each handled branch returns true except share, which returns the superclass
     * result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            // Enables the reminder and records it in two places: the default preferences and the
            // "Options" file read by onCreate.
            R.id.ativa_not -> {
                schedulePlanNotification(planCode, planTitle, planImage, true)
                val prefs = PreferenceManager.getDefaultSharedPreferences(this)
                val editor = prefs?.edit()!!
                editor.putBoolean("NEW_pushplanoF", true)
                prefsEditor!!.putInt("pushplanoF", 1)
                // commit writes synchronously before the backup manager is told the data changed.
                editor.commit()
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
                Snackbar.make(coordinatorLayout!!, getString(R.string.options_section_plans) + ": " + getString(R.string.ativa_not), Snackbar.LENGTH_LONG).show()
                return true
            }
            R.id.deativa_not -> {
                // Only cancels the alarm and shows a message; no preference is written here.
                schedulePlanNotification(planCode, planTitle, planImage, false)
                Snackbar.make(coordinatorLayout!!, getString(R.string.options_section_plans) + ": " + getString(R.string.deativa_not), Snackbar.LENGTH_LONG).show()
                return true
            }
            R.id.removeplano -> { removePlan(); return true }
            R.id.share_plano -> { sharePlano(); return super.onOptionsItemSelected(item) }
            R.id.erasehistory -> {
                restartPlan()
                return true
            }

            R.id.infoplan -> {
                // Two plan codes open external pages; for the first, a Portuguese default language
                // picks the other page.
                if (planCode == "socorreme") {
                    var codeLang : String? = "https://guide.example/informations-socorre-me/"
                    try {
                        if (Locale.getDefault().language != null) {
                            val language = Locale.getDefault().language
                            if (language.contains("pt")) {
                                codeLang = "https://portal.example/informacoes-sobre-o-socorre-me/"
                            }
                        }
                    } catch (_i : Exception){
                    }
                    AppUtils.openUrl(this, codeLang, "Socorre-me")
                } else if (planCode == "defensoresliberdade") {
                    val intentA = Intent(Intent.ACTION_VIEW)
                    intentA.data = Uri.parse("https://bit.ly/yesheisbr")
                    startActivity(intentA)
                } else {
                    // Every other plan opens the info screen with the same three plan extras.
                    val intentAction = Intent(this, InfoPlanoActivity::class.java)
                    intentAction.putExtra(EXTRA_PLANO, planCode)
                    intentAction.putExtra(EXTRA_PLANO_TITULO, planTitle)
                    intentAction.putExtra(EXTRA_PLANO_IMAGE, planImage)
                    intentAction.addFlags(0x10000)
                    startActivity(intentAction)
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Clears this plan's stored progress, notifies the backup manager, then opens the home screen.
     */
    private fun removePlan() {
        val keys = prefs!!.all.keys
        // Keys are matched by the "<planCode>_" prefix. Removing planCode_date makes the next open
        // start the plan over.
        for (key in keys) {
            if (key.startsWith(planCode!! + "_")) { prefsEditor!!.remove(key) }
        }
        prefsEditor!!.commit()
        backupManager!!.dataChanged()
        // A stored value of 1, which is also the default, picks the drawer home screen.
        var mode = prefs!!.getInt("escolheumenu", 1)
        var intent = Intent(this, YourAppMainActivity::class.java)
        if (mode == 1){ intent = Intent(this, YourAppMainActivityDrawer::class.java)}
        // Passes "newplano" as the classw extra to the home screen.
        intent.putExtra("classw", "newplano")
        startActivity(intent)
    }

    /**
     * Deletes the plan's keys like removePlan but reopens this screen instead of going home.
     */
    private fun restartPlan() {
        val keys = prefs!!.all.keys
        for (key in keys) {
            if (key.startsWith(planCode!! + "_")) { prefsEditor!!.remove(key) }
        }
        prefsEditor!!.commit()
        // With the date key gone, the relaunched onCreate treats today as the start, logs
        // planoStart and may schedule the reminder again.
        finish()
        startActivity(intent)
    }

    /**
     * Builds a short dynamic link for this plan code and hands it to the system share sheet once
     * the link is ready.
     */
    fun sharePlano() {
        val link = "https://portal.example/plano/?codplano=$planCode"

        val androidParams = DynamicLink.AndroidParameters.Builder("com.example.app").setMinimumVersion(832).build()
        val iosParams = DynamicLink.IosParameters.Builder("com.example.app.ios").setAppStoreId("000000000").setMinimumVersion("7.0.5").build()
        // The preview uses the plan title, the header image URL and the plan's description, each
        // empty when missing.
        val socialParams = DynamicLink.SocialMetaTagParameters.Builder().setTitle(planTitle ?: "").setImageUrl(Uri.parse(imageUrl)).setDescription(subtitles[planIndex] ?: "").build()

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(androidParams)
                .setIosParameters(iosParams)
                .setSocialMetaTagParameters(socialParams)
                .buildShortDynamicLink()
                .addOnSuccessListener { dynamicLink ->
                    val dynamicLinkUri: Uri? = dynamicLink.shortLink
                    // Sent as the subject while the body holds only the short link.
                    val description = subtitles[planIndex] ?: ""
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "$dynamicLinkUri")
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, description)
                    sendIntent.type = "text/plain"
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share)))
        }
    }

    /**
     * Picks the reading screen: DevPlanoTextoActivity when checkPlano passes, or when checkPlano1
     * passes and the first day is selected; NewPlanoTexto otherwise.
     */
    private fun openPlano() {
        if (AppUtils.checkPlano(planCode)) {
            val intent = Intent(this, DevPlanoTextoActivity::class.java)
            intent.putExtra(EXTRA_PLANO, planCode)
            intent.putExtra(EXTRA_PLANO_TAB, currentTab)
            intent.putExtra(EXTRA_PLANO_TAB_VER, 0)
            intent.addFlags(0x10000)
            startActivity(intent)
        } else if (AppUtils.checkPlano1(planCode) && currentTab == 0){
            val intent = Intent(this, DevPlanoTextoActivity::class.java)
            intent.putExtra(EXTRA_PLANO, planCode)
            intent.putExtra(EXTRA_PLANO_TAB, currentTab)
            intent.putExtra(EXTRA_PLANO_TAB_VER, 0)
            intent.addFlags(0x10000)
            startActivity(intent)
        }
        else {
            val intent = Intent(this, NewPlanoTexto::class.java)
            intent.putExtra(EXTRA_PLANO, planCode)
            intent.putExtra(EXTRA_PLANO_TAB, currentTab)
            intent.putExtra(EXTRA_PLANO_TAB_VER, 0)
            intent.addFlags(0x10000)
            startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()
    }


    companion object {
        /**
         * Extra keys shared by the plan screens; each key's value is the string itself.
         */
        const val EXTRA_PLANO = "bibleoffline.newplano.PLANO"
        const val EXTRA_PLANO_TITULO = "bibleoffline.newplano.PLANO_TITULO"
        const val EXTRA_PLANO_DESCRICAO = "bibleoffline.newplano.PLANO_DESCRICAO"
        const val EXTRA_PLANO_IMAGE = "bibleoffline.newplano.PLANO_IMAGE"
        const val EXTRA_PLANO_TAB = "bibleoffline.newplano.PLANO_TAB"
        const val EXTRA_PLANO_TAB_VER = "bibleoffline.newplano.PLANO_TAB_VER"
        const val EXTRA_PLANO_TAB_TOTAL = "bibleoffline.newplano.PLANO_TAB_TOTAL"
        const val EXTRA_PLANO_MODEL = "bibleoffline.newplano.PLANO_MODEL"
        // The other screens of the plans name the same extras under these names.
        const val EXTRA_PLANO_ID = EXTRA_PLANO
        const val EXTRA_PLAN_ID = EXTRA_PLANO
        const val EXTRA_PLAN = EXTRA_PLANO
        const val EXTRA_PLANO_TITLE = EXTRA_PLANO_TITULO
        const val EXTRA_PLAN_TITLE = EXTRA_PLANO_TITULO
        const val EXTRA_PLAN_NAME = EXTRA_PLANO_TITULO
        const val EXTRA_PLANO_DESCRIPTION = EXTRA_PLANO_DESCRICAO
        const val EXTRA_PLAN_SUMMARY = EXTRA_PLANO_DESCRICAO
        const val EXTRA_PLAN_CATALOG = EXTRA_PLANO_IMAGE
        const val EXTRA_TAB_POSITION = EXTRA_PLANO_TAB
        const val EXTRA_PLAN_NUMBER = EXTRA_PLANO_TAB
        const val EXTRA_ITEM_POSITION = EXTRA_PLANO_TAB_VER
        const val EXTRA_TOTAL_DAYS = EXTRA_PLANO_TAB_TOTAL
        const val EXTRA_PLAN_DAY_COUNT = EXTRA_PLANO_TAB_TOTAL
        const val EXTRA_PLANO_ITEMS = EXTRA_PLANO_MODEL
        const val EXTRA_PLANO_ITENS = EXTRA_PLANO_MODEL
        const val EXTRA_PLANO_LIST = EXTRA_PLANO_MODEL
        const val EXTRA_PLAN_DAYS = EXTRA_PLANO_MODEL
        private const val TAG = "planno"
    }
}
