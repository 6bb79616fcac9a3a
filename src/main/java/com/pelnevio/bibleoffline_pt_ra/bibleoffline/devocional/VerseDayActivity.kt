package com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.database.SQLException
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.ClipboardManager
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import database.BibleDatabaseHelper
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import app.model.BibleVerse
import app.model.VerseDayInfo
import app.bible.ui.AppChooserAdapter
import app.bible.ui.AppUtils
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.facebook.CallbackManager
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date

class VerseDayActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    var isNoAds: Boolean? = null
        private set
    private var mode = 0
    var bibleVersion: String? = null
        private set
    var book: String? = null
        private set
    var chapter = "1"
        private set
    var verse: String? = "1"
        private set(verse) {
            field = verse
        }
    var verseTitle: String? = null
        private set
    lateinit var bookNames: Array<String>
    private var julianDate = 0
    private var dbHelper: BibleDatabaseHelper? = null
    private var activityResultDelegate: CallbackManager? = null
    var shareDialogHelper: ShareDialog? = null
        private set
    private var menuDate: TextView? = null

    //bannerAdView
    private var adView: AdView? = null
    private var beganLoadingAd = false

    public override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        // Initialize the backup manager for use to backup the prefs file
        backupManager = BackupManager(this)

        // Load preferences and values
        prefs = getSharedPreferences("Options", 0)
        prefsEditor = prefs!!.edit()
        isNoAds = prefs!!.getBoolean("compra_noads", false)
        mode = prefs!!.getInt("modo", 0)
        bibleVersion = prefs!!.getString("versaob", getString(R.string.versaob))

        // The theme has to be set before setContentView so that the layout inflates with it.
        if (mode >= 1) {
            setTheme(AppUtils.themeFor(mode, true))
        }

        //verse widget
        //set the contentView
        setContentView(R.layout.devocional)
        //prepare the results
        activityResultDelegate = CallbackManager.Factory.create()

        //share dialog
        shareDialogHelper = ShareDialog(this)

        val widgets = resources.getStringArray(R.array.verseswidget)
        setVerseWidgets(widgets)
        // set up the listener for the verse text
        findViewById<TextView>(R.id.verde_text).setOnClickListener(openMainListener)


        // load the verse for today's day of the year
        julianDate = SimpleDateFormat("D").format(Date()).toInt()
        Log.v("alex BA", julianDate.toString())
        loadVerse(julianDate)


        val btCopy = findViewById<View>(R.id.verde_copy_button) as ImageButton
        btCopy.setOnClickListener(copyListener)
        val btShare = findViewById<View>(R.id.verde_text_button) as ImageButton
        btShare.setOnClickListener(shareTextListener)
        val btShareImage = findViewById<View>(R.id.verde_image_button) as ImageButton
        btShareImage.setOnClickListener(shareImageListener)

        // Determine whether to load a banner ad or not
        // Banner ad processing begins...
        if (isNoAds == false) {

            val adView = AdView(this)
            this.adView = adView
            // Listener that paints the ad container black.
            this.adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    val container = findViewById<View>(R.id.ad_view_container) as FrameLayout
                    container.setBackgroundColor(
                        Color.BLACK
                    )
                }
            }

            // Add the adView to the view hierarchy.
            val container = findViewById<View>(R.id.ad_view_container) as FrameLayout
            container.addView(this.adView)

            // Wait to load the ad until after the adView has been measured
            // and has a width.
            container.viewTreeObserver.addOnGlobalLayoutListener { this@VerseDayActivity.loadAdOnLayout() }
        }
        // Set the title bar
        setTitle(getString(R.string.rpush))

    }

    private val copyListener =
        View.OnClickListener { v ->
            // Add text to clipboard
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val appName = getString(R.string.app_name)
            // Copies the same "title - app name" text that the text share sends.
            clipboard.setText("$verseTitle - $appName")

            // Display a snackbar message
            val linlay = findViewById<View>(
                R.id.lay
            ) as LinearLayout
            Snackbar.make(
                linlay,
                getString(R.string.copiarm),
                Snackbar.LENGTH_LONG
            ).show()
        }
    private val openMainListener = View.OnClickListener {        // Open the main activity with this verse to work from
        //add infos to load chapter and verse on MainActivity
        try {
            // The main activity reads the position from these prefs. commit() writes them
            // synchronously before it starts, and dataChanged() schedules them for backup.
            prefsEditor!!.putInt("ver", Integer.parseInt(verse!!))
            prefsEditor!!.putInt("cap", Integer.parseInt(chapter))
            prefsEditor!!.putString("livro", book)
            prefsEditor!!.commit()
            backupManager!!.dataChanged()
            var menuFormat = 1

            if (prefs != null) {
                menuFormat = prefs!!.getInt("escolheumenu", 1)
            }

            val mainIntent = Intent(
                this@VerseDayActivity,
                YourAppMainActivity::class.java
            )

            //Invoke the Main Activity, with the drawer layout when that menu was chosen
            if (menuFormat == 1) {
                startActivity(Intent(this@VerseDayActivity, YourAppMainActivityDrawer::class.java))
            } else {
                startActivity(mainIntent)
            }
        } catch (e: Exception) {

        }
    }

    private val shareTextListener = object : View.OnClickListener {
        var message: String? = ""

        override fun onClick(v: View) {
            var appLabel: String
            message = ""
            // Retrieve app name for sending text

            appLabel = this@VerseDayActivity.getString(R.string.app_name)

            val thisVersion = bibleVersion
            // The "kja" version shares under its own app label instead of app_name.
            if (thisVersion!!.contentEquals("kja")) {
                appLabel = "Bíblia KJA Offline"
            }

            message = "$verseTitle - $appLabel"


            // Hide the ad view while the share chooser is shown.
            if (isNoAds == false) {
                // The banner becomes visible again only in onShareTargetClicked, that is, only
                // after a target is picked from the chooser.
                adView!!.visibility = View.INVISIBLE
            }

            // Call shareText with the message
            shareText(message!!)

            // Clear the message string
            message = null
        }
    }
    private val shareImageListener = View.OnClickListener {        // Open the Share Image activity for the full image
        val mainIntent = Intent(
            this@VerseDayActivity,
            ShareImageActivity::class.java
        )

        //Invoke the Share Image activity
        mainIntent.putExtra("livrod", book)
        // ShareImageActivity reads the verse from the extras "livrod", "capd" and "verd", so these
        // keys must match.
        mainIntent.putExtra("capd", chapter)
        mainIntent.putExtra("verd", verse)
        startActivity(mainIntent)

    }

    private fun getAdSize(): AdSize {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(
            R.id.ad_view_container
        ).width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // The adaptive banner needs its width in dp. For example, 1080 px at density 3.0 gives 360
        // dp.
        val adWidth = (adWidthPixels / density).toInt()

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            this, adWidth
        )
    }

    private fun loadAdOnLayout() {
        // The global layout listener fires on every layout pass. This flag makes sure the ad is
        // requested only once.
        if (!beganLoadingAd) {
            beganLoadingAd = true
            loadAd()
        }
    }

    private fun loadAd() {
        // Set the ad unit ID on the ad view.
        adView!!.adUnitId = getString(R.string.banner_devocionais)

        // Set the adaptive ad size on the ad view.
        adView!!.adSize = getAdSize()

        val adRequest = AdRequest.Builder().build()

        // Start loading the ad in the background.
        adView!!.loadAd(adRequest)
    }


    private fun onShareTargetClicked(
        adapter: AppChooserAdapter,
        verseDayActivity: VerseDayActivity?,
        message: String,
        dialog: DialogInterface,
        which: Int
    ) // When Facebook is clicked fire Intent method
    {
        // Retrieve the ResolveInfo for the target app
        val resolveInfo = adapter.getItem(which) as ResolveInfo
        // Sometimes it is useful to see what packages are on the target devices

        Log.v("Share", resolveInfo.activityInfo.packageName)

        // Determine if Facebook target app has been selected by the user
        if (resolveInfo.activityInfo.packageName.contains("facebook")) {
            // Check that the share dialog can show this content.
            if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                // Define the link that will go with the text message

                var appLanguage: String? = "app"
                // lang is fixed to "ko", so appLanguage stays "app".
                val lang = "ko"
                if (lang.contentEquals("pt_kja")) {
                    appLanguage = "appkja"
                }

                // The link path is built from the current version, book, chapter and verse.
                // loadVerse must have set them first.
                val verselink =
                    "https://verses.example/$appLanguage/$bibleVersion/$book/${chapter}/$verse"


                // Create the Facebook share content object
                val content = ShareLinkContent.Builder()
                    .setContentUrl(
                        Uri.parse(verselink)
                    )
                    .setQuote(verseTitle)
                    .build()

                // Activity was prepared with the ShareDialog
                if (verseDayActivity!!.shareDialogHelper != null) {
                    verseDayActivity.shareDialogHelper!!.show(
                        content
                    )
                }
            }
        } else {
            // Share is not Facebook so build the Intent manually.
            val shareIntent = Intent(Intent.ACTION_SEND)
            val activityInfo = resolveInfo.activityInfo
            // setClassName targets the chosen activity directly, so Android shows no second
            // chooser.
            shareIntent.setClassName(activityInfo.packageName, activityInfo.name)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, message)
            startActivity(shareIntent)
        }

        // Display the banner ad again after the share action.
        if (isNoAds == false) {
            adView!!.visibility = View.VISIBLE
        }
    }

    fun loadVerse(
        typedDate: Int
    ) { //load data

        // Remote entries are read on every call, so stepping days always uses the current Remote
        // Config values.
        val verseDayBible = loadVerseDays()
        // A new helper is made on each call and closed at the end of the try. If an exception is
        // thrown, onStop and onDestroy close it.
        dbHelper = BibleDatabaseHelper(this)
        this.bookNames = AppUtils.loadBookNames(bibleVersion, this)
        try {
            dbHelper?.createDatabase()
        } catch (ioe: IOException) {
            throw Error("Unable to create database")
        }
        try {
            dbHelper?.openDatabase()
        } catch (sqle: SQLException) {
            throw sqle
        }
        val verde = resources.getStringArray(R.array.verseswidget)
        var datenumber = typedDate
        // Wraps only once: with N entries, day N+1 maps to entry 1. A day of 0, or one above 2N,
        // falls outside the array.
        if (datenumber > verde.size) {
            datenumber -= verde.size
        }

        // Day numbers are 1-based, so day 1 reads element 0. Each entry is "book|chapter|verse".
        val thisdate = verde[datenumber - 1]

        Log.v("devocional 3.1", datenumber.toString())
        Log.v("devocional 4", thisdate)


        val splited = thisdate.split("|")
        var book = splited[0]
        var chap = splited[1]
        var verse = splited[2]
        for (x in verseDayBible.indices) {
            var specificBook = "01O"
            if (verseDayBible[x].livro != null) {
                specificBook = verseDayBible[x].livro.toString()
            }
            Log.v("devocional 4.5", specificBook)
            var specificDate = 1
            if (verseDayBible[x].julian != null) {
                specificDate = verseDayBible[x].julian!!
            }
            Log.v("devocional 4.5", specificDate.toString())

            // A remote verse for this day replaces the one from the resources
            if (verseDayBible[x].julian != null && verseDayBible[x].julian == datenumber) {
                book = verseDayBible[x].livro ?: "01O"
                chap = (verseDayBible[x].cap ?: 1).toString()
                verse = verseDayBible[x].ver ?: "1"
            }
        }
        Log.v("devocional 5", "$book  $chap $verse")
        //for today

        try {
            Log.v("devocional", "1")
            val todaydb = dbHelper?.writableDatabase
            Log.v("devocional", "2")
            val todaycursor = todaydb?.query(
                "bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                "livro = ? and capitulo = ? and versiculo = ?", arrayOf(book, chap, verse), null, null, null
            )
            Log.v("devocional", "3")
            // If the query finds no row, the getString calls below throw. The catch logs it, and
            // the title and text keep their previous values.
            todaycursor?.moveToPosition(0)

            //set the book, chapter and verse number
            this.book = todaycursor?.getString(0)
            //set the book name
            Log.v("devocional", "4")
            // Indexes bookNames by the book code read from the row, so bookNames must match
            // bibleVersion, which was loaded above.
            val livro = bookNames[AppUtils.bookIndex(todaycursor?.getString(0))]
            //get the chapter and verse
            Log.v("devocional", "5")
            this.chapter = todaycursor?.getString(1) ?: "1"
            this.verse = todaycursor?.getString(2) ?: "1"
            // Swaps U+FFFD for "à" and drops "{~}" markers. The regex empties each <n>…</n> but
            // keeps the tags, and Html.fromHtml then drops those tags: "a<n>x</n>b" becomes "ab".
            val verseText = todaycursor?.getString(3)?.replace("\uFFFD", "à")?.replace("{~}", "")
                ?.replace("(?<=<n>).*?(?=</n>)".toRegex(), "")
            val formattedVerse =
                "" + Html.fromHtml(verseText) // remove all htm as we don't want it on the widget

            //put the book name, chapter, verse and spanned verse text into a single string
            verseTitle = "$livro - $chapter.${this.verse}: $formattedVerse"
            findViewById<TextView>(
                R.id.verde_text
            ).text = verseTitle
            //free up the cursor resources
            todaycursor?.close()
            dbHelper?.close()
        } catch (e: Exception) {
            Log.v("devocional", e.toString())
        }
    }
    // check for verse days and load it

    fun loadVerseDays(): ArrayList<BibleVerse> {
        // Read the verse-of-the-day list from Firebase Remote Config

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        Log.v("alex", "1")
        val verse = mFirebaseRemoteConfig.getString("verseday")
        val verseJson = if (verse.isNotEmpty()) mFirebaseRemoteConfig.getString("verseday") else ""
        val gson = Gson()
        // Remote Config returns "" for a missing key, and Gson returns null for empty input, so
        // the result is an empty list.
        val verseInfo: VerseDayInfo? = gson.fromJson(verseJson, VerseDayInfo::class.java)
        val versedaylist = ArrayList<BibleVerse>()
        if (verseInfo != null) {
            Log.v("alex", "2")
            val numberofdates = verseInfo.verseday_date.size
            val numberofbook = verseInfo.verseday_livro.size
            val numberofchap = verseInfo.verseday_cap.size
            val numberofver = verseInfo.verseday_ver.size

            // All four remote arrays must be the same length. If any differs, no remote verse is
            // used and the list stays empty.
            if (numberofdates == numberofbook && numberofdates == numberofchap && numberofdates == numberofver) {
                for (i in 0 until verseInfo.verseday_date.size) {
                    // Dates must be yyyy-MM-dd. Only the day of the year is kept, so entries from
                    // different years for the same day match the same day.
                    val date1 = SimpleDateFormat("yyyy-MM-dd").parse(verseInfo.verseday_date[i])
                    val dayofyear = SimpleDateFormat("D").format(date1).toInt()
                    versedaylist.add(
                        BibleVerse(
                            dayofyear,
                            verseInfo.verseday_livro[i],
                            verseInfo.verseday_cap[i],
                            verseInfo.verseday_ver[i]
                        )
                    )
                }
            }
        }
        return versedaylist
    }

    fun setVerseWidgets(widgets: Array<String>) {
    }

    fun shareText(message: String) // Send text message with default manager
    {
        // Creates a new send Intent
        val intent = Intent(Intent.ACTION_SEND)
        // Sets the MIME type
        intent.type = "text/plain"
        // Will now search out all activities that can take text data
        val list = packageManager.queryIntentActivities(intent, 0)
        // Reverses the order of the list
        Collections.reverse(list)
        Log.v("Share", list.toString())
        val alertboxBuilder = AlertDialog.Builder(this)
        alertboxBuilder.setTitle(getString(R.string.share))
        val objectArray: Array<Any> = list.toTypedArray()
        val adapter = AppChooserAdapter(
            this,
            R.layout.list_action,
            objectArray
        )
        // The click handler receives the adapter, so the picked position resolves to the same
        // ResolveInfo that was shown.
        alertboxBuilder.setAdapter(
            adapter
        ) { dialog, which ->
            // Call the onShareTargetClicked method to process the share.
            onShareTargetClicked(adapter, this@VerseDayActivity, message, dialog, which)
        }
        alertboxBuilder.create().show()

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {

        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Any exception from the delegate is swallowed, so a failed result has no visible
            // effect.
            activityResultDelegate!!.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
            // Do nothing.
        }

    }

    public override fun onStart() {
        super.onStart()

    }

    override fun onDestroy() {
        // The helper is opened again in every loadVerse call, so it is closed both here and in
        // onStop.
        if (dbHelper != null) {
            dbHelper!!.close()
        }
        super.onDestroy()
        if (adView != null) {
            adView!!.destroy()
        }
    }

    override fun onStop() {
        super.onStop()
        if (dbHelper != null) {
            dbHelper!!.close()
        }
    }

    protected override fun onPause() {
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

    override fun onCreateOptionsMenu(
        menu: Menu
    ): Boolean {
        super.onCreateOptionsMenu(menu)

        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.devocional_menu, menu)


        // The theme is light, so tint the icons white
        if (AppUtils.isLightTheme(mode)) {
            val size = menu.size()
            for (cnt in 0 until size) {
                val item = menu.getItem(cnt)
                val drawable = item.icon
                if (drawable != null) {
                    // mutate() keeps the tint off the shared drawable, so other users of the same
                    // icon are not recolored.
                    drawable.mutate()
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        val item = menu.findItem(R.id.devocional_data)
        // The label starts as today's date. The arrow actions then replace it with the day shown.
        val todayval = SimpleDateFormat("dd/MM").format(Date())

        val actionView = MenuItemCompat.getActionView(item)
        menuDate = actionView.findViewById<View>(
            R.id.devotional_data
        ) as TextView
        menuDate!!.text = todayval


        return true
    }

    override fun onOptionsItemSelected(
        item: MenuItem
    ): Boolean { // get date
        val defaultDate = "2020-01-01"
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        try {
            c.time = sdf.parse(defaultDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
// actions
        return when (item.itemId) {
            R.id.devocional_avancar -> {
                julianDate = julianDate + 1
                // Going forward, days run 1..366 and then wrap to 1.
                if (julianDate >= 367) {
                    julianDate = 1
                }
                loadVerse(julianDate)
                // c is reset to 2020-01-01 on every call, so the offset is not cumulative. 2020 is
                // a leap year: day 60 shows 29/02 and day 366 shows 31/12.
                c.add(Calendar.DATE, julianDate - 1)

                val todaySelect = SimpleDateFormat("dd/MM").format(c.time)

                menuDate!!.text = todaySelect
                true
            }
            R.id.devocional_voltar -> {
                julianDate = julianDate - 1
                // Going back from day 1 lands on day 365.
                if (julianDate <= 0) {
                    julianDate = 365
                }
                loadVerse(julianDate)
                c.add(Calendar.DATE, julianDate - 1)

                val todaySelect = SimpleDateFormat("dd/MM").format(c.time)

                menuDate!!.text = todaySelect
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

}
