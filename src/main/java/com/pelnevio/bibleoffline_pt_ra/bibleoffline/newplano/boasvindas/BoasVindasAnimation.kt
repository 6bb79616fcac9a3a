/*
 * Shows one reading plan as a tabbed pager with one page per day, and selects the day that matches
 * the calendar days since the plan was first opened. onCreate runs in a fixed order: it reads
 * preferences and the theme, inflates the layout, reads the intent extras, fixes the start date,
 * optionally adds a banner ad, then calls initViews (tabs, pager, selected day, remaining-days
 * button) and setupViews (header, promotion, toolbar colors). The floating button and the
 * remaining-days button read the items of the current day's fragment to start a content screen or
 * the checklist screen. The checklist's result can move the pager or restart the screen. Menu
 * actions clear plan-prefixed preference keys, share a short dynamic link, or schedule or cancel a
 * daily repeating alarm.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.CheckPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.Notification_Plano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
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
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Picasso

import app.model.VideoItemInfo
import model.PlanoInfo

import app.bible.ui.AppUtils
import app.bible.ui.TabPagerAdapter

import app.plans.PlanDaysFragment

import views.ViewIds

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * BoasVindasAnimation - Tela principal do plano bíblico com animação
 *
 * Funcionalidades:
 * - Mostra os dias/tabs do plano
 * - Floating Action Button que abre conteúdo do tab atual
 * - Botão "dias faltantes" que abre tela de checklist
 * - Integração com Google Ads e Analytics
 * - Suporte a promoções via Remote Config
 */
class BoasVindasAnimation : AppCompatActivity() {

    // ======== Componentes de UI ========
    private lateinit var toolbar: Toolbar
    private lateinit var collapsingToolbar: CollapsingToolbarLayout
    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var coordinatorLayout: CoordinatorLayout

    // ======== Variáveis de configuração ========
    private var mode: Int? = null
    /**
     * Read from "compra_noads". Only an explicit false creates the banner in onCreate; null, which
     * happens when there is no preferences object, also skips it.
     */
    private var noAds: Boolean? = null
    /**
     * Used when the intent has no plan id extra. It is also the prefix of this plan's preference
     * keys ("<id>_date", "<id>_<day>_0"), which resetHistory and removePlano delete by prefix.
     */
    private var planoId: String = "icf_boasvindas_1"
    private var planoTitle: String = ""
    private var description: String? = null
    private var imagePath: String? = null

    // ======== Variáveis de tempo e progresso ========
    private var startDate: Date? = null
    /**
     * Whole days from the stored start date to today, computed by AppUtils on time-cleared dates.
     * It decides which day tab is selected first.
     */
    private var daysElapsed: Int = 0
    /**
     * Zero-based index of the selected day. It is changed by tab selection and onActivityResult,
     * and read by the floating button, the checklist launch and the day label.
     */
    private var currentTab: Int = 0
    /**
     * A stored 1 makes onCreate schedule the daily alarm at the moment the plan's start date is
     * first written.
     */
    private var pushEnabled: Int = 0
    /**
     * The day index selected at creation, capped at the last tab. It is the upper bound when
     * updateRemainingDays counts completed days.
     */
    private var lastDay: Int = 0
    /**
     * Index of the last tab, totalDays - 1. It is -1 when totalDays is 0.
     */
    private var totalTabs: Int = 0
    /**
     * Built in setupViews and reused as the preview image of the shared link, so sharePlano relies
     * on setupViews having run.
     */
    private var imageUrl: String = ""

    // ======== SharedPreferences ========
    private var prefs: SharedPreferences? = null
    /**
     * A single editor shared by onCreate, resetHistory, removePlano and the notification menu.
     * Pending changes are written only on its apply or commit.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Told about changes through dataChanged after preference commits in removePlano and the
     * notification menu.
     */
    private var backupManager: BackupManager? = null

    // ======== Outras referências ========
    private var fab: FloatingActionButton? = null
    private var analytics: FirebaseAnalytics? = null
    private var remainingDaysButton: Button? = null
    /**
     * The promo fields are "@"-separated lists from Remote Config that share one index per plan.
     * See the loop in setupViews.
     */
    private var promoActive: String? = null
    private var promoSubtitle: String? = null
    private var promoButtonText: String? = null
    private var promoHttp: String? = null
    private var promoText: String? = null
    private var adView: AdView? = null
    /**
     * Holds one PlanDaysFragment per day, in day order. getItem(currentTab) is cast to
     * PlanDaysFragment by both launchers.
     */
    private var adapter: TabPagerAdapter? = null

    /**
     * Parsed from a string extra: "30" gives 30, while a missing or non-numeric value gives 0,
     * which leaves the pager without pages.
     */
    private var totalDays: Int = 0

    // ======== Idioma ========
    private var lang: String = "en"
    /**
     * The global layout listener fires on every layout pass. This flag lets only the first pass
     * load the ad.
     */
    private var adLoaded = false

    companion object {
        private const val TAG = "jordan"
    }


    //region Métodos Principais de Ciclo de Vida

    /**
     * Inicializa a tela do plano
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this@BoasVindasAnimation)

        // Inicializa SharedPreferences
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)
        // Falls back to 0 (notifications off) when there is no preferences object.
        pushEnabled = prefs?.getInt("pushplanoF", 0) ?: 0

        // setTheme must run before setContentView so the layout inflates with the chosen theme.
        // Mode 0 keeps the default theme.
        if (mode!! >= 1) {
            setTheme(AppUtils.getThemeId(mode, false))
        }

        setContentView(R.layout.reflexaotextoanimation)

        // Obtém idioma do dispositivo
        try {
            // If the locale lookup throws, lang keeps "en". It is later used to pick localized
            // plan info in the menu.
            lang = Locale.getDefault().language
        } catch (_: Exception) { }

        analytics = FirebaseAnalytics.getInstance(this)

        val intent: Intent = intent
        planoId = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ID) ?: "icf_boasvindas_1"
        planoTitle = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITLE) ?: ""
        // The day count arrives as a String extra, unlike openCheckPlano, which sends it as an
        // Int.
        totalDays = (intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS) ?: "0").toIntOrNull() ?: 0

        Log.e("MyActivity", "Clicked on item  $totalDays at position ${intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS)}")

        title = planoTitle
        description = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_DESCRIPTION)
        imagePath = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_IMAGE)

        val now = System.currentTimeMillis()
        val date = Date(now)

        // The current time is the default value. When no start date is stored, the returned value
        // equals todaysdate, and the branch below treats this as the first open of the plan.
        val prefsDate: Long? = prefs?.getLong("${planoId}_date", date.time)
        val todaysdate: Long = date.time

        // Sem data salva, o plano começa hoje
        if (prefsDate != null && prefsDate == todaysdate) {
            // Saving now as the start date makes later opens read a fixed date instead of the
            // default, so the branch runs only once per plan.
            prefsEditor?.putLong("${planoId}_date", date.time)
            prefsEditor?.apply()

            if (pushEnabled == 1) {
                Log.v(TAG, "Ativando Notificação")
                scheduleNotification(planoId, planoTitle, imagePath, true)
            }

            val bundle = Bundle()
            bundle.putString("planosid", planoId)
            // planoStart is logged only on this first open.
            analytics!!.logEvent("planoStart", bundle)
        }
        // The date is either the stored start or, on first open, the current time.
        startDate = Date(prefsDate!!)
        daysElapsed = AppUtils.daysBetween(AppUtils.clearTime(startDate), AppUtils.clearTime(date))

        // Builds the banner only when purchases say no ads is false. The ad is loaded later, after
        // layout.
        if (noAds == false) {
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // The ad container turns black only once an ad has actually loaded.
                    findViewById<FrameLayout>(ViewIds.adViewContainer).setBackgroundColor(Color.BLACK)
                }
            })
            findViewById<FrameLayout>(ViewIds.adViewContainer).addView(adView)
            // Loading waits for layout so getAdSize can read the container's real width.
            findViewById<FrameLayout>(ViewIds.adViewContainer).viewTreeObserver.addOnGlobalLayoutListener(
                ViewTreeObserver.OnGlobalLayoutListener { loadAdOnLayout() }
            )
        }

        // initViews must run first: it calls setSupportActionBar, and setupViews dereferences
        // getSupportActionBar with !!.
        initViews()
        setupViews()
    }

    /**
     * Carrega anúncio quando layout está pronto
     */
    private fun loadAdOnLayout() {
        // Runs on every layout pass. The flag limits it to one loadAd call.
        if (!adLoaded) {
            adLoaded = true
            loadAd()
        }
    }

    /**
     * Chamado quando a Activity retorna ao foco
     */
    override fun onResume() {
        super.onResume()
        // The ad follows the activity lifecycle. adView is null when ads are off, so these calls
        // do nothing then.
        adView?.resume()
    }

    /**
     * Chamado quando a Activity é pausada
     */
    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    /**
     * Chamado quando a Activity é destruída
     */
    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    /**
     * Chamado quando a configuração do dispositivo muda
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Chamado após onCreate
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * Chamado quando Activity fica visível
     */
    override fun onStart() {
        super.onStart()
    }

    //endregion

    //region Métodos de Inicialização e Configuração

    /**
     * Inicializa as views do layout
     */
    private fun initViews() {
        this.toolbar = findViewById(R.id.toolbar)
        this.viewPager = findViewById(R.id.tabanim_viewpager)
        this.tabLayout = findViewById(R.id.tabanim_tabs)
        this.remainingDaysButton = (findViewById(R.id.diasfaltaplano) as Button?)
        this.fab = findViewById(R.id.floatingActionButton) as FloatingActionButton
        // A click opens the current day's first content item through openPlanoContent.
        fab!!.setOnClickListener { view: View -> this.onFabClicked(view) }
        fab!!.bringToFront()

        // Registered before the pager is linked, so selections driven by the pager also update
        // currentTab and the day label.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setCurrentTab(tab.position)
                // Shows one-based numbers: currentTab 0 with totalTabs 29 passes 1 and 30 to the
                // resource format.
                findViewById<TextView>(ViewIds.diasTotaisText).text = String.format(
                    getString(R.string.diastotaisplano), currentTab + 1, totalTabs + 1)

                // Selecting the last day logs planoFinish. The same event is also logged below
                // when the screen opens on the last day.
                if (currentTab == totalTabs) {
                    val bundle = Bundle()
                    bundle.putString("planosid", planoId)
                    analytics!!.logEvent("planoFinish", bundle)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })

        // Installs the toolbar as the action bar. setupViews depends on this.
        setSupportActionBar(toolbar)

        // setupPager reads startDate and totalDays, which onCreate already set.
        setupPager(viewPager)

        tabLayout.setupWithViewPager(viewPager)

        totalTabs = totalDays - 1

        // Clamps to the last day. With 30 days, 45 elapsed days select tab 29, while 5 elapsed
        // days select tab 5.
        if (daysElapsed > totalTabs) {
            setCurrentTab(totalTabs)
        } else {
            setCurrentTab(daysElapsed)
        }

        lastDay = currentTab
        if (lastDay == totalTabs) {
            val bundle = Bundle()
            bundle.putString("planosid", planoId)
            analytics!!.logEvent("planoFinish", bundle)
        }

        // Any exception in selecting the day, setting the label or counting remaining days is
        // swallowed, and the rest of the screen still loads.
        try {
            viewPager.setCurrentItem(currentTab)
            val dateFrom: Date? = AppUtils.addDays(startDate, currentTab)
            val mes: SimpleDateFormat = SimpleDateFormat("MMM dd")
            mes.format(dateFrom)

            findViewById<TextView>(ViewIds.diasTotaisText).text = String.format(
                getString(R.string.diastotaisplano), currentTab + 1, totalTabs + 1)

            if (remainingDaysButton != null) {
                remainingDaysButton!!.setOnClickListener { view: View -> this.openCheckPlano(view) }
            }
            // Depends on lastDay having been set above.
            updateRemainingDays()
        } catch (_: Exception) { }
    }

    /**
     * Configura cabeçalho, promoção e cores da toolbar
     */
    private fun setupViews() {
        // getSupportActionBar is non-null only because initViews installed the toolbar.
        getSupportActionBar()!!.setHomeButtonEnabled(true)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        coordinatorLayout = findViewById<CoordinatorLayout>(R.id.rootLayout)
        getSharedPreferences("pref", Context.MODE_PRIVATE).getFloat("tamanhotexto", 18.0f)

        this.collapsingToolbar = findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout)
        val appBarLayout: AppBarLayout = findViewById<AppBarLayout>(R.id.appBarLayout)

        val imageview = findViewById<ImageView>(R.id.imagemPrincipal)
        // The header image URL is the AppUtils base URL plus "/drawable/<planoId>.jpg". The same
        // drawable is shown while loading and on error.
        imageUrl = AppUtils.getBaseUrl() + "/drawable/" + planoId + ".jpg"
        Picasso.get()
            .load(imageUrl)
            .placeholder(R.drawable.degrade_bgrey)
            .error(R.drawable.degrade_bgrey)
            .into(imageview)

        findViewById<TextView>(R.id.string_titulo).text = planoTitle
        val test: TextView = (findViewById(R.id.string_descricao) as TextView)
        // The plan description shown here may be replaced by the promo subtitle below.
        test.text = description

        // On Lollipop and above, the window draws the status bar background itself instead of
        // using a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val w = getWindow()
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // An index past the end of a shorter promo list throws. That ends the promo setup and is
        // only logged.
        try {
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            promoActive = mFirebaseRemoteConfig.getString("plano_promo_ativo")
            promoSubtitle = mFirebaseRemoteConfig.getString("plano_promo_subtitle")
            promoButtonText = mFirebaseRemoteConfig.getString("plano_promo_button_text")
            promoHttp = mFirebaseRemoteConfig.getString("plano_promo_http")
            promoText = mFirebaseRemoteConfig.getString("plano_promo")

            // Listas separadas por "@", alinhadas pelo índice do plano
            val plano_promo = promoText!!.split("@").toTypedArray()
            // The matching index is looked up in every list. With plano_promo "a@b" and planoId
            // "b", idx is 1; if promoActive is "false@true", entry 1 is "true", so the button
            // shows with subtitle and button text entry 1.
            for (idx in 0..plano_promo.size - 1) {
                if (plano_promo[idx].contentEquals(planoId)) {
                    val plano_promo_value = promoActive!!.split("@").toTypedArray()
                    if (plano_promo_value[idx].contentEquals("true")) {
                        val buttom = findViewById<Button>(R.id.button3)
                        buttom.visibility = View.VISIBLE

                        val promoSubtitleArray = promoSubtitle!!.split("@").toTypedArray()
                        val promoButtonTextArray = promoButtonText!!.split("@").toTypedArray()
                        val promoHttpArray = promoHttp!!.split("@").toTypedArray()

                        val pHttp = promoHttpArray[idx]
                        val pSub = promoSubtitleArray[idx]

                        // The promo subtitle replaces the plan description in the header.
                        test.text = promoSubtitleArray[idx]
                        buttom.text = promoButtonTextArray[idx]

                        // The click logs clickBuyPlano with the plan id, then opens that promo's
                        // link, using the subtitle as the title.
                        buttom.setOnClickListener { view: View ->
                            val bundle = Bundle()
                            bundle.putString("item_id", planoId)
                            analytics!!.logEvent("clickBuyPlano", bundle)
                            AppUtils.openUrl(this@BoasVindasAnimation, pHttp, pSub)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.v("audioscroll", e.localizedMessage)
        }

        // Any mode other than 0, including null, gets a white back arrow that stays fixed.
        if (mode == null || mode != 0) {
            val d: Drawable? = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_white_black_24dp, null)
            d!!.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
            getSupportActionBar()!!.setHomeAsUpIndicator(d)
        }

        // In mode 0 the icon tint follows the app bar scroll: past the offset threshold, both the
        // back arrow and the overflow icon are tinted black, otherwise white. Each callback loads
        // fresh drawables before tinting.
        if (mode == 0) {
            val collapsingToolbarc: CollapsingToolbarLayout = this@BoasVindasAnimation.collapsingToolbar
            collapsingToolbarc.setCollapsedTitleTextColor(-16777216)
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayouts, verticalOffset ->
                val d: Drawable? = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_white_black_24dp, null)
                if (verticalOffset < -325) {
                    d!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
                    getSupportActionBar()!!.setHomeAsUpIndicator(d)
                    val d2: Drawable? = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_more_vert_black_24dp, null)
                    d2!!.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP)
                    toolbar.setOverflowIcon(d2)
                } else {
                    d!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
                    getSupportActionBar()!!.setHomeAsUpIndicator(d)
                    getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
                    val d2: Drawable? = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_more_vert_black_24dp, null)
                    d2!!.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP)
                    toolbar.setOverflowIcon(d2)
                }
            })
        }
    }

    /**
     * Configura o ViewPager com as páginas de cada dia
     */
    private fun setupPager(pager: ViewPager?) {
        adapter = TabPagerAdapter(getSupportFragmentManager())

        // Keeps one page on each side of the current page alive.
        pager?.setOffscreenPageLimit(1)

        // Adds one fragment per day. Each tab title is the one-based day number, a line break,
        // then the start date plus i days formatted as a short month and day.
        if (totalDays > 0) {
            for (i in 0 until totalDays) {
                val dateFrom: Date? = AppUtils.addDays(startDate, i)
                val mes: SimpleDateFormat = SimpleDateFormat("MMM dd")
                val dayLabel = mes.format(dateFrom)
                adapter!!.addFragment(PlanDaysFragment.newInstance(planoId, i, totalDays), "${i + 1}\n$dayLabel")
            }
        }

        if (pager != null) {
            // With no days, the adapter is attached with no pages.
            pager.setAdapter(adapter)
        }
    }

    /**
     * Carrega o anúncio
     */
    private fun loadAd() {
        val adView: AdView? = adView
        // The unit id and size are set here, at the first layout, not at creation.
        adView!!.setAdUnitId(getString(R.string.banner_planosbiblicos))
        adView.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Calcula o tamanho do anúncio
     */
    private fun getAdSize(): AdSize {
        val display: Display = getWindowManager().getDefaultDisplay()
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        // Uses the container width in pixels, or the screen width if the container has not been
        // measured. The width is divided by density to get dp: for example, 1080 px at density 3.0
        // gives 360.
        var adWidthPixels: Float = findViewById<FrameLayout>(ViewIds.adViewContainer).width.toFloat()
        if (adWidthPixels == 0.0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
    //endregion

    //region Métodos de Atualização de UI

    /**
     * Atualiza o contador de dias restantes
     */
    private fun updateRemainingDays() {
        // Counts days whose "<id>_<i>_0" flag is true, for indexes from 0 to totalTabs - 1 that
        // are not above lastDay. The loop stops once i + 1 reaches totalTabs, and nothing is
        // counted when totalTabs is 0 or less.
        var diasleft = 0

        if (totalTabs > 0) {
            var i = 0
            while (true) {
                val j = i + 1
                if (i <= lastDay) {
                    if (prefs!!.getBoolean("${planoId}_${i}_0", false)) {
                        diasleft += 1
                    }
                }
                if (j >= totalTabs) {
                    break
                }
                i = j
            }
        }

        // Example: with 5 days, totalTabs is 4 and i runs from 0 to 3. If lastDay is 3 and days 0
        // and 2 are flagged, diasleft is 2 and the button shows 1 day missing. If the count
        // reaches lastDay, the button shows the up-to-date text.
        if (diasleft >= lastDay) {
            if (remainingDaysButton != null) {
                remainingDaysButton!!.setText(getString(R.string.diasemdiaplano))
            }
        } else {
            val daysRemaining = lastDay - diasleft
            if (remainingDaysButton != null) {
                remainingDaysButton!!.text = String.format(getString(R.string.diasfaltaplano), daysRemaining)
            }
        }
    }

    //endregion

    //region Métodos de Ação (Cliques e Ações)

    /**
     * Compartilha o plano
     */
    fun sharePlano() {
        // The plan id travels as a query parameter of the deep link, so a receiving app can open
        // this plan.
        val baseUrl: String = "https://bible-plans.example/plano/?codplano=$planoId"
        val getStarted: DynamicLink.Builder = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(baseUrl)).setDomainUriPrefix("https://links.bible-plans.example").setAndroidParameters(DynamicLink.AndroidParameters.Builder("com.example.bibleapp").setMinimumVersion(832).build()).setIosParameters(DynamicLink.IosParameters.Builder("com.example.bibleapp-ios").setAppStoreId("YOUR_APP_STORE_ID").setMinimumVersion("7.0.5").build())

        // The preview uses the plan title, the imageUrl from setupViews and the description, or an
        // empty string if there is none. Building the short link is asynchronous.
        val shortLinkTask = getStarted.setSocialMetaTagParameters(DynamicLink.SocialMetaTagParameters.Builder().setTitle(planoTitle).setImageUrl(Uri.parse(imageUrl)).setDescription(description ?: "").build()).buildShortDynamicLink()

        // Sharing happens only in the success callback, once the short link exists.
        shortLinkTask.addOnSuccessListener { dynamicLinkg ->
            val intShortLink: Uri? = dynamicLinkg.shortLink
            shareLink(intShortLink)
        }
    }

    /**
     * Compartilha link via intent de compartilhamento
     */
    private fun shareLink(shareLink: Uri?) {
        val shareLinktext: String = shareLink.toString()
        // The subject falls back to an empty string when the plan has no description.
        var shareSub: String? = description
        if (shareSub == null) {
            shareSub = ""
        }

        val sendIntent: Intent = Intent()
        sendIntent.setAction(Intent.ACTION_SEND)
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareLinktext)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
        sendIntent.setType("text/plain")
        val share = Intent.createChooser(sendIntent, getString(R.string.share))
        startActivity(share)
    }

    /**
     * Abre tela de checklist dos dias
     */
    private fun openCheckPlano(view: View) {
        val intent: Intent = Intent(this, CheckPlanoActivity::class.java)

        Log.v("Jordan", "Estou na TAB $currentTab")

        // Reads the fragment for the current day straight from the adapter. The checklist opens
        // only after that fragment has its items.
        val galleryAdapter: PlanDaysFragment? = adapter?.getItem(currentTab) as PlanDaysFragment

        if (galleryAdapter!!.items != null) {
            val items = galleryAdapter.items
            // Copies the items into an ArrayList, as putParcelableArrayListExtra requires.
            val itemslist = if (items != null) ArrayList<VideoItemInfo>(items) else null

            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ID, planoId)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TITLE, planoTitle)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_IMAGE, imagePath)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_POSITION, currentTab)
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, totalDays)
            intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ITEMS, itemslist)
            // Request code 99 is matched in onActivityResult, which receives the selected tab or a
            // restart request.
            startActivityForResult(intent, 99)
        }
    }

    /**
     * Abre o conteúdo do dia atual quando o FAB é clicado
     */
    private fun openPlanoContent() {
        // The first item of the current day's fragment decides which screen opens.
        val galleryAdapter = adapter?.getItem(currentTab) as PlanDaysFragment

        if (galleryAdapter.items != null) {
            val pos = galleryAdapter.items?.get(0)
            // "vazio" stands in when the first item is null. It matches no branch, so nothing
            // opens.
            val typetext = pos?.namecod ?: "vazio"
            val itemslist = if (galleryAdapter.items != null) ArrayList<VideoItemInfo>(galleryAdapter.items!!) else null

            // The four type strings "texto", "versiculo", "video" and "imagem" each open their own
            // screen. All of them get the same extras, always start at item 0, and turn off the
            // transition animation.
            if (typetext == "texto") {
                val intent = Intent(this, DevPlanoTextoActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ID, planoId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_POSITION, currentTab)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_ITEM_POSITION, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ITEMS, itemslist)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }

            if (typetext == "versiculo") {
                val intent = Intent(this, NewPlanoTexto::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ID, planoId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_POSITION, currentTab)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_ITEM_POSITION, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ITEMS, itemslist)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }

            if (typetext == "video") {
                val intent = Intent(this, VideoPlanoActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ID, planoId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_POSITION, currentTab)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_ITEM_POSITION, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ITEMS, itemslist)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }

            if (typetext == "imagem") {
                val intent = Intent(this, ImagemPlanoActivity::class.java)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ID, planoId)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_POSITION, currentTab)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_ITEM_POSITION, 0)
                intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TOTAL_DAYS, totalDays)
                intent.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ITEMS, itemslist)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(intent)
            }
        }
    }

    /**
     * Evento de clique no FAB
     */
    private fun onFabClicked(view: View) {
        openPlanoContent()
    }
    //endregion

    //region Métodos Utilitários

    /**
     * Reseta o histórico do plano
     */
    private fun resetHistory() {
        // Deletes every key starting with planoId, including "<id>_date". After the restart,
        // onCreate therefore finds no start date and starts the plan again from today.
        val prefs = prefs
        for (key in prefs!!.all.keys) {
            if (key.startsWith(planoId)) {
                prefsEditor!!.remove(key)
            }
        }
        // commit writes synchronously, so the restarted instance reads the cleared keys.
        prefsEditor!!.commit()
        // Finishing and starting the same intent rebuilds the screen with the original extras.
        finish()
        startActivity(getIntent())
    }

    /**
     * Remove o plano completamente
     */
    private fun removePlano() {
        val prefs = prefs
        for (key in prefs!!.all.keys) {
            if (key.startsWith(planoId)) {
                prefsEditor!!.remove(key)
            }
        }
        prefsEditor!!.commit()
        // Clears the plan's keys the same way as resetHistory, and notifies the backup manager.
        backupManager!!.dataChanged()

        val sharedPreferences = prefs
        // A stored "escolheumenu" of 1, which is also the default, opens the drawer home. Any
        // other value opens the plain home. Both get the extra "classw" = "newplano".
        val choseMenu = sharedPreferences.getInt("escolheumenu", 1)
        var intent: Intent = Intent(this@BoasVindasAnimation, YourAppMainActivity::class.java)

        if (choseMenu == 1) {
            intent = Intent(this@BoasVindasAnimation, YourAppMainActivityDrawer::class.java)
        }

        intent.putExtra("classw", "newplano")
        intent.let { startActivity(it) }
    }

    /**
     * Agenda ou cancela a notificação diária
     */
    protected fun scheduleNotification(codePlano: String?, titlePlano: String?, imgPlano: String?, ligaNot: Boolean) {
        val calendar: Calendar = Calendar.getInstance()
        // The first alarm fires 23 hours from now, then repeats every day.
        calendar.add(Calendar.HOUR, 23)
        Log.v("Plano Data: ", "${calendar.getTime()}")

        val intent: Intent = Intent(getApplicationContext(), Notification_Plano_Receiver::class.java)
        // The plan id's hash is both the notification id and the PendingIntent request code. That
        // makes a later cancel with the same plan match the alarm that was scheduled.
        intent.putExtra("notId", codePlano.hashCode())
        intent.putExtra("titPlano", titlePlano)
        intent.putExtra("imgPlano", imgPlano)

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // creating a second one.
        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(getApplicationContext(), codePlano.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager: AlarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // true sets the repeating wake-up alarm, false cancels it. Cancelling does not touch the
        // stored pushplanoF flag.
        if (ligaNot) {
            Log.v(TAG, "Notificação salva")
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent)
        } else {
            alarmManager.cancel(pendingIntent)
        }
    }

    /**
     * Obtém o ID do plano atual
     */
    fun getPlanoId(): String {
        return planoId
    }

    /**
     * Obtém texto localizado por idioma
     */
    fun getLocalizedText(textsMap: HashMap<String, Any>?, lang: String, campo: String): String {
        // Fallback order is the requested language, then "en", then "pt", then "Devocional". For
        // example, lang "es" with a map holding only en and pt returns the en value. A null map
        // returns "Devocional".
        var text = "Devocional"

        if (textsMap?.get(lang) != null) {
            text = textsMap.get(lang) as String
        } else if (textsMap?.get("en") != null) {
            text = textsMap.get("en") as String
        } else if (textsMap?.get("pt") != null) {
            text = textsMap.get("pt") as String
        }

        return text
    }

    /**
     * Obtém total de dias do plano
     */
    fun getTotalDays(): Int {
        return totalDays
    }

    /**
     * Obtém tab atual
     */
    fun getCurrentTab(): Int {
        return currentTab
    }

    /**
     * Obtém título do plano
     */
    fun getPlanoTitle(): String {
        return planoTitle
    }

    /**
     * Obtém descrição do plano
     */
    fun getDescription(): String? {
        return description
    }

    /**
     * Obtém caminho da imagem
     */
    fun getImagePath(): String? {
        return imagePath
    }

    /**
     * Obtém total de tabs
     */
    fun getTotalTabs(): Int {
        return totalTabs
    }

    /**
     * Obtém toolbar
     */
    fun getToolbar(): Toolbar {
        return toolbar
    }

    /**
     * Define tab atual
     */
    fun setCurrentTab(tab: Int) {
        // Only updates the field. It does not move the pager or refresh the day label.
        currentTab = tab
    }

    /**
     * Callback de resultado de atividade
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Handles the result of the checklist started with request code 99.
        when (requestCode) {
            99 -> {
                if (resultCode == RESULT_OK) {
                    // RESULT_OK moves the pager to the returned "tabPosition", or to tab 0 if the
                    // extra is missing.
                    val selectedTab = intent!!.getIntExtra("tabPosition", 0)
                    currentTab = selectedTab
                    viewPager.setCurrentItem(selectedTab)
                }

                // This result code with "restart" true recreates the screen with its original
                // intent, so day and progress are read again from preferences.
                if (resultCode == 365) {
                    val shouldRestart = intent!!.getBooleanExtra("restart", false)
                    if (shouldRestart) {
                        finish()
                        startActivity(getIntent())
                    }
                }
            }
        }
    }
    //endregion

    //region Métodos de Menu

    /**
     * Cria menu de opções
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_reflexaotextoanimation, menu)
        return true
    }

    /**
     * Handles item selection
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            // The toolbar's up arrow acts like Back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.infoplan -> {
                // Loads the Firestore document planos/<planoId>, maps it to PlanoInfo, and opens
                // its info link in the device language, with the fallbacks of getLocalizedText.
                FirebaseFirestore.getInstance().collection("planos").document(planoId).get().addOnSuccessListener { task ->
                    val document = task
                    if (document != null) {
                        val planos = document.toObject(PlanoInfo::class.java)
                        val infoplano = getLocalizedText(planos?.infoplano, lang, "infoplano")
                        AppUtils.openUrl(this@BoasVindasAnimation, infoplano, planoTitle)
                    }
                }
                return true
            }
            R.id.erasehistory -> {
                resetHistory()
                return true
            }
            R.id.removeplano -> {
                removePlano()
                return true
            }
            R.id.share_plano -> {
                // Sharing runs asynchronously, and the item is still passed to the default
                // handling.
                sharePlano()
                return super.onOptionsItemSelected(item)
            }
            R.id.ativa_not -> {
                // Turning notifications on schedules the alarm and stores pushplanoF = 1, so the
                // alarm is also scheduled at the start of a later plan. It also sets a flag in the
                // default preferences, commits both, and notifies backup.
                scheduleNotification(planoId, planoTitle, imagePath, true)

                val getAtivatNot = PreferenceManager.getDefaultSharedPreferences(this).edit()
                getAtivatNot.putBoolean("NEW_pushplanoF", true)
                prefsEditor!!.putInt("pushplanoF", 1)
                getAtivatNot.commit()
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
                Snackbar.make(coordinatorLayout, getString(R.string.options_section_plans) + ": " + getString(R.string.ativa_not), Snackbar.LENGTH_LONG).show()
                return true
            }
            R.id.deativa_not -> {
                // Turning notifications off only cancels this plan's alarm and shows a
                // confirmation.
                scheduleNotification(planoId, planoTitle, imagePath, false)
                Snackbar.make(coordinatorLayout, getString(R.string.options_section_plans) + ": " + getString(R.string.deativa_not), Snackbar.LENGTH_LONG).show()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
    //endregion

}
