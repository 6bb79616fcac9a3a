package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.bible.ui.AppUtils
import app.category.ui.BibleCardAdapter
import app.model.VerseModel
import app.model.VideoItemInfo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.Notification_APOPlano_Receiver
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import database.ApostolicaDbHelper
import database.BibleDatabaseHelper

/**
 * The Bible passage of one reading of a plan day, read from the Bible database of the chosen
 * version ("versaob"). The reading is "<book>_<chapter>[_<verse>[_<last verse>]]": from the
 * item list of an online plan (item nota), or else entry EXTRA_PLANO_TAB_VER of the day
 * EXTRA_PLANO_TAB of the array named after the plan, split on ';'. Swiping moves to the previous
 * or next reading; the button marks "<plan>_<day>_<reading>" read and goes on to the next one.
 */
class NewPlanoTexto : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Used both as the name of the local plan's string array and as the prefix of the read-mark
     * keys.
     */
    private var planCode: String? = null
    private var dayIndex = 0
    /**
     * Index of the shown reading within the day; it also decides the FAB icon and the read-mark
     * key.
     */
    private var position = 0
    /**
     * 0 from the extras means unknown; a local plan then takes its day count from the array size.
     */
    private var totalDays = 0
    /**
     * Non-null selects online mode; each item can be a passage, text, video or image step.
     */
    private var items: ArrayList<VideoItemInfo>? = null
    private var readings: List<String> = ArrayList()
    /**
     * Number of steps in the day: the item count online, or the count of ';'-separated readings
     * locally.
     */
    private var itemCount = 0
    private var fontSize = 18f
    /**
     * Index into typefaces; a value outside 0..3 falls back to Typeface.DEFAULT.
     */
    private var fontType = 0
    private var mode = 0
    private var noAds = false
    private var version: String = "acf"
    /**
     * Reused between loads; loadPassage clears it first, so a reload does not duplicate rows.
     */
    private val verses: MutableList<VerseModel> = ArrayList()
    private var recyclerView: RecyclerView? = null
    private var adView: AdView? = null
    private var adRequested = false
    private val typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        // Kept for goToNext, which writes the read mark through it.
        prefsEditor = prefs?.edit()
        fontSize = prefs?.getFloat("fonte", 18f) ?: 18f
        fontType = prefs?.getInt("fonte_tipo", 0) ?: 0
        mode = prefs?.getInt("modo", 0) ?: 0
        noAds = prefs?.getBoolean("compra_noads", false) ?: false
        version = prefs?.getString("versaob", getString(R.string.versaob)) ?: getString(R.string.versaob)
        if (mode >= 1) {
            setTheme(AppUtils.getThemeResId(mode, true))
        }
        // "full" 1 forces fullscreen and any other value forces it off; "power" 1 keeps the screen
        // on.
        if (prefs?.getInt("full", 0) == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        }
        if (prefs?.getInt("power", 0) == 1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        setContentView(R.layout.plan_new_plano_texto)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        planCode = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO)
        dayIndex = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, 0)
        position = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, 0)
        totalDays = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, 0)
        items = intent.getParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ITEMS)

        if (items != null) {
            itemCount = items!!.size
        } else {
            val days = planDays(this, planCode)
            // Local plan, e.g. day entry "01O_1;01O_2_1_5" gives readings ["01O_1", "01O_2_1_5"]
            // and itemCount 2. A day index outside the array gives no readings, and the page then
            // shows no passage.
            if (totalDays == 0) totalDays = days.size
            readings = if (dayIndex in days.indices) days[dayIndex].split(";").map { it.trim() } else ArrayList()
            itemCount = readings.size
        }

        recyclerView = findViewById(R.id.plan_texto_list)
        recyclerView!!.layoutManager = LinearLayoutManager(this)

        val fab = findViewById<FloatingActionButton>(R.id.plan_texto_fab)
        fab.backgroundTintList = ColorStateList.valueOf(AppUtils.resolveColor(this, R.attr.colorAccent))
        var icon: Drawable? = VectorDrawableCompat.create(resources, R.drawable.ic_chevron_right_black_24dp, theme)
        // On the last step (for example position 2 of 3), the FAB shows a check instead of a
        // chevron, since goToNext then finishes instead of advancing.
        if (position == itemCount - 1) {
            icon = VectorDrawableCompat.create(resources, R.drawable.ic_check_black_24dp, theme)
        }
        // SRC_ATOP tints the whole icon white, whatever its own color.
        icon?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
        fab.setImageDrawable(icon)
        fab.setOnClickListener { goToNext() }
        // Keeps the FAB drawn above the verse list.
        fab.bringToFront()

        if (!noAds) {
            val adContainer = findViewById<FrameLayout>(R.id.ad_view_container)
            adView = AdView(this)
            adContainer.addView(adView)
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adContainer.setBackgroundColor(Color.BLACK)
                }
            }
            // The listener runs on every layout pass; adRequested makes loadAd run once, after the
            // container has a width.
            adContainer.viewTreeObserver.addOnGlobalLayoutListener {
                if (!adRequested) {
                    adRequested = true
                    loadAd()
                }
            }
        }

        // Runs last, because it needs recyclerView to be set.
        loadPassage()
    }

    /** The reading shown now, or null when the position has none. */
    private fun currentReading(): String? {
        val list = items
        // An index outside either list gives null, and the page then shows no verses.
        if (list != null) return if (position in list.indices) list[position].nota else null
        return if (position in readings.indices) readings[position] else null
    }

    private fun loadPassage() {
        verses.clear()
        val reading = currentReading()
        // For an unparsable reading the title is the raw reading, or an empty string when there is
        // none.
        title = readingTitle(this, reading, version)
        findViewById<TextView>(R.id.plan_texto_titulo).text = title
        val ref = parseReading(reading)
        if (ref != null) {
            // The "apostolica" version reads from its own database helper; every other version
            // uses the Bible database.
            val helper = if (version.contentEquals("apostolica")) ApostolicaDbHelper(this) else BibleDatabaseHelper(this)
            try {
                helper.createDatabase()
                helper.openDatabase()
                val db: SQLiteDatabase = helper.writableDatabase
                // The verse range is inclusive and ordered by verse. A whole chapter uses 0..999,
                // so every verse of the chapter matches.
                val cursor = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                    "livro = ? and capitulo = ? and versiculo >= ? and versiculo <= ?",
                    arrayOf(ref.book, ref.chapter.toString(), ref.first.toString(), ref.last.toString()),
                    null, null, "versiculo")
                val accent = AppUtils.resolveColor(this, R.attr.colorAccent)
                while (cursor.moveToNext()) {
                    val verse = VerseModel()
                    verse.versiculo = cursor.getString(2)
                    verse.rver = verse.versiculo
                    verse.texto = cursor.getString(3)
                    verse.textoHTML = HtmlCompat.fromHtml(verse.texto, 0)
                    // The lazy regex empties what lies between <n> and </n> but keeps the tags:
                    // "a<n>x</n>b" becomes "a<n></n>b". "{~}" is also dropped.
                    val texto = "(?<=<n>).*?(?=</n>)".toRegex()
                        .replace(verse.texto.replace("\ufffd", "\u00e0").replace("{~}", ""), "")
                    // Verse "3" becomes four non-breaking spaces, a small bold "3", then the
                    // cleaned text.
                    verse.noti = "&nbsp&nbsp&nbsp&nbsp<small><b>" + verse.rver + "</b></small> " + texto
                    verse.notiHTML = HtmlCompat.fromHtml(verse.noti, 0)
                    verse.tyfontes = typefaces[if (fontType in typefaces.indices) fontType else 0]
                    verse.modo = mode
                    verse.fonte = fontSize
                    verse.audiobar = View.INVISIBLE
                    verse.visibilidade = View.VISIBLE
                    verse.cap = ref.chapter
                    verse.livro = ref.book
                    verse.linguaBan = version
                    // The key is book index, chapter and verse, e.g. index 5, chapter 2, verse 7
                    // gives "5_2_7", read as "cores_5_2_7" and "anotacoes_5_2_7". A missing entry
                    // reads as an empty string.
                    val key = AppUtils.bookIndex(ref.book).toString() + "_" + ref.chapter + "_" + verse.versiculo
                    verse.cores = prefs?.getString("cores_$key", "")
                    verse.anotacoes = prefs?.getString("anotacoes_$key", "") ?: ""
                    verse.corAccent = accent
                    verse.getBookmarkBack = AppUtils.getBookmarkBack(verse.cores, this)
                    verse.getTextColor = AppUtils.getTextColor(verse.cores, this, mode)
                    verses.add(verse)
                }
                cursor.close()
            } catch (e: Exception) {
                Log.w(TAG, "Passage not read: $reading", e)
            } finally {
                helper.close()
            }
            // Added whenever the reading parsed, even when the query failed, so it is always the
            // last row.
            val copyright = VerseModel()
            copyright.copyright = true
            copyright.linguaBan = version
            copyright.texto = AppUtils.copyrightText(version, this)
            copyright.textoHTML = HtmlCompat.fromHtml(copyright.texto, 0)
            verses.add(copyright)
        }
        // A new adapter is built on each load, so a reload after the note editor picks up the new
        // notes.
        val adapter = BibleCardAdapter(verses, this)
        adapter.setListener(fonts(this))
        recyclerView!!.adapter = adapter
    }

    /** The FAB: marks this reading read and goes on to the next item of the day. */
    private fun goToNext() {
        // The key is "<plan>_<day>_<reading>", e.g. day 2, reading 0 of plan "p" sets "p_2_0".
        // commit writes synchronously, before the next screen starts.
        prefsEditor!!.putBoolean(planCode + "_" + dayIndex + "_" + position, true)
        prefsEditor!!.commit()
        if (position + 1 < itemCount) {
            openPosition(position + 1)
        } else {
            // On the plan's last day (for example dayIndex 29 of 30), finishing its last step also
            // cancels the daily reminder. With totalDays 0, nothing is cancelled.
            if (totalDays > 0 && dayIndex >= totalDays - 1) {
                cancelNotification(planCode)
            }
            finish()
        }
    }

    /** Opens item newPosition of the day in its own screen, in place of this one. */
    private fun openPosition(newPosition: Int) {
        // Local plans always reopen this screen. An online item picks its screen by namecod, and
        // any other value keeps this screen.
        var target: Class<*> = NewPlanoTexto::class.java
        val list = items
        if (list != null) {
            // Callers check newPosition against itemCount first, so the index lies inside the
            // list.
            when (list[newPosition].namecod) {
                "texto" -> target = DevPlanoTextoActivity::class.java
                "video" -> target = VideoPlanoActivity::class.java
                "imagem" -> target = ImagemPlanoActivity::class.java
            }
        }
        val next = Intent(this, target)
        next.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planCode)
        next.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, dayIndex)
        next.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, newPosition)
        next.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, totalDays)
        // Passing the list on keeps the next screen in online mode; without it, the next screen
        // would look up the local array.
        if (list != null) next.putParcelableArrayListExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_ITEMS, list)
        next.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(next, ActivityOptions.makeCustomAnimation(this, R.anim.anim_slide_in_left, R.anim.anim_slide_out_left).toBundle())
        // Finishing makes the new reading replace this one, so back does not return to the
        // previous reading.
        finish()
    }

    /** Cancels the plan's daily reminder, set with the plan code's hash as request code. */
    private fun cancelNotification(code: String?) {
        // Plan codes starting with "apo_" had their reminder set on the apostolica receiver; all
        // others use the general one.
        val receiver = if (code != null && code.startsWith("apo_")) Notification_APOPlano_Receiver::class.java else Notification_Plano_Receiver::class.java
        val intent = Intent(applicationContext, receiver)
        intent.putExtra("notId", code.hashCode())
        // AlarmManager.cancel matches the PendingIntent by receiver class and request code; extras
        // play no part. A null code hashes to 0.
        val pending = PendingIntent.getBroadcast(applicationContext, code.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pending)
    }

    private fun loadAd() {
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        // The container width is in pixels; 0 means it is not measured yet, and the screen width
        // is used instead.
        var width = findViewById<FrameLayout>(R.id.ad_view_container).width.toFloat()
        if (width == 0f) width = outMetrics.widthPixels.toFloat()
        adView!!.adUnitId = getString(R.string.banner_planosbiblicos)
        // Pixels divided by density give the dp width the adaptive banner needs, e.g. 1080 px at
        // density 3 is 360 dp.
        adView!!.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (width / outMetrics.density).toInt()))
        adView!!.loadAd(AdRequest.Builder().build())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.plan_new_plano_texto, menu)
        if (AppUtils.isLightTheme(mode)) {
            for (i in 0 until menu.size()) {
                // mutate lets the tint change only this menu's icons and not other users of the
                // same drawable.
                menu.getItem(i).icon?.mutate()?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like the back key.
                onBackPressed()
                return true
            }
            R.id.plan_texto_fonte -> {
                // FontMainActivity opens this reading again once the font is saved.
                val font = Intent(this, FontMainActivity::class.java)
                font.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, planCode)
                font.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, dayIndex)
                font.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, position)
                font.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, totalDays)
                startActivity(font)
                // This screen closes now, so the reading drawn with the old font is not left
                // behind the one reopened after the font change.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the note editor: the verse rows show the notes again.
        if (requestCode == NewPlanoTexto.requestCode) loadPassage()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onDestroy() {
        // The banner is destroyed before the activity's own teardown.
        adView?.destroy()
        super.onDestroy()
    }

    /** A reading split into book code, chapter and verse range (0..999 for a whole chapter). */
    class Reading(val book: String, val chapter: Int, val first: Int, val last: Int, val whole: Boolean)

    companion object {
        private const val TAG = "NewPlanoTexto"

        /** Request code of the note editor started from a verse row (BibleCardAdapter). */
        val requestCode: Int = 4101

        /** A tapped verse is scrolled to the top of the list. */
        fun selectPosition(a: NewPlanoTexto, position: Int) {
            // A negative position, such as no adapter position, is ignored.
            if (position < 0) return
            // Used as a smooth scroller: targetPosition sets where the list scrolls to.
            val scroller = NewPlanoTextoLayoutManager(a)
            scroller.targetPosition = position
            a.recyclerView?.layoutManager?.startSmoothScroll(scroller)
        }

        /** Swipe to the right: the previous reading of the day. */
        fun swipeRight(a: NewPlanoTexto) {
            // At the first reading this does nothing; there is no wrap to the last one.
            if (a.position > 0) a.openPosition(a.position - 1)
        }

        /** Swipe to the left: the next reading of the day. */
        fun swipeLeft(a: NewPlanoTexto) {
            // At the last reading this does nothing; only the FAB finishes the day.
            if (a.position + 1 < a.itemCount) a.openPosition(a.position + 1)
        }

        fun getTextContext(a: NewPlanoTexto): Context {
            // Returns the activity itself as the Context.
            return a
        }

        /** The days of a local plan: the string array named after the plan, one entry per day. */
        @JvmStatic
        fun planDays(context: Context, plan: String?): Array<String> {
            if (plan == null) return arrayOf()
            val id = context.resources.getIdentifier(plan, "array", context.packageName)
            // getIdentifier returns 0 when no array has that name, so an unknown plan, like a null
            // one, gets no days.
            if (id == 0) return arrayOf()
            return context.resources.getStringArray(id)
        }

        /** "<book>_<chapter>[_<verse>[_<last verse>]]", verse 0 or none meaning the whole chapter. */
        @JvmStatic
        fun parseReading(reading: String?): Reading? {
            if (reading == null) return null
            val parts = reading.trim().split("_")
            if (parts.size < 2) return null
            // "01O_3" gives chapter 3 with verses 0..999 (whole); "01O_x" or "01O" alone gives
            // null.
            val chapter = parts[1].toIntOrNull() ?: return null
            val first = if (parts.size > 2) parts[2].toIntOrNull() ?: 0 else 0
            // A third part that is missing, 0, negative or not a number means the whole chapter,
            // e.g. "01O_3_0".
            if (first <= 0) return Reading(parts[0], chapter, 0, 999, true)
            // "01O_3_5" gives 5..5 and "01O_3_5_9" gives 5..9. An unparsable last verse falls back
            // to the first.
            val last = if (parts.size > 3) parts[3].toIntOrNull() ?: first else first
            return Reading(parts[0], chapter, first, last, false)
        }

        /** The title of a reading: book name in the version's language, chapter and verses. */
        @JvmStatic
        fun readingTitle(context: Context, reading: String?, version: String?): String {
            // An unparsable reading is shown as it stands; a null reading gives an empty string.
            val ref = parseReading(reading) ?: return reading ?: ""
            val names = AppUtils.getBookNames(version, context)
            val index = AppUtils.bookIndex(ref.book)
            // A book index outside the name list shows the raw book code instead.
            val book = if (index in names.indices) names[index] else ref.book
            // This gives "Name 3" for a whole chapter, "Name 3:5-9" for a range and "Name 3:5" for
            // a single verse.
            if (ref.whole) return book + " " + ref.chapter
            if (ref.last != ref.first) return book + " " + ref.chapter + ":" + ref.first + "-" + ref.last
            return book + " " + ref.chapter + ":" + ref.first
        }
    }
}
