/*
 * Shows the user's saved verse notes as a searchable card list, with a "delete all" action and an
 * optional banner ad. onCreate reads the note keys from the "Options" preferences, turns each key
 * into book, chapter and verse numbers, and sorts them. It then fills the parallel arrays livros,
 * chapters, verses and titles, which buildCardNotes turns into the VersionInfo list held in
 * mCardNotesInfo for NoteAdapter. Search filters that kept list and collapsing the search view
 * restores it, while clearing notes edits the preferences and recreates the activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes

import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.bible.ui.NoteAdapter
import app.bible.ui.VersionInfo
import com.pelnevio.bibleoffline_ko.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import views.ViewIds
import java.util.Locale

class CardNote : AppCompatActivity(), SearchView.OnQueryTextListener {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var parent: ViewGroup? = null
    /**
     * Book numbers kept as strings, one per note and in the same order as chapters, verses and
     * titles.
     */
    private var livros: Array<String>? = null
    private var bookNames: Array<String>? = null
    private var titles: Array<String>? = null
    private var abook: MutableList<String>? = null
    private var chapters: Array<Int>? = null
    private var verses: Array<Int>? = null
    private var version: String? = null
    /**
     * True when there are no notes and the single placeholder card is shown; it is also passed to
     * NoteAdapter.
     */
    private var isEmpty = false
    private var modo = 0
    private var adapter: NoteAdapter? = null
    /**
     * Full, unfiltered card list; search results are built from it and it is put back when search
     * closes.
     */
    private var mCardNotesInfo: MutableList<VersionInfo> = mutableListOf()
    private var adView: AdView? = null
    private var adsRemoved = false
    /**
     * Guards loadAd so that it runs on the first global layout only, not on every later layout
     * pass.
     */
    private var adLoaded = false

    /**
     * Builds one card per title from the parallel arrays, e.g. livros "2", chapter 10, verse 5
     * gives code "<bookNames[2]> 10:5". The icon, flag and progress fields carry the book, chapter
     * and verse numbers. On an exception the loop stops, and the cards built so far are returned.
     */
    private fun buildCardNotes(titles: Array<String>): MutableList<VersionInfo> {
        mCardNotesInfo = ArrayList()
        try {
            for (index in titles.indices) {
                val info = VersionInfo()
                info.title = titles[index]
                if (isEmpty) {
                    info.code = ""
                } else {
                    info.code = "${bookNames!![livros!![index].toInt()]} ${chapters!![index]}:${verses!![index]}"
                }
                info.iconResId = livros!![index].toInt()
                info.flagResId = chapters!![index]
                info.progressValue = verses!![index]
                mCardNotesInfo.add(info)
            }
        } catch (e: Exception) {
            // Ignora as notas inválidas
        }
        return mCardNotesInfo
    }

    /**
     * Keeps a card when its code or title contains the query, ignoring case in the default locale;
     * an empty query keeps every card.
     */
    private fun filterNotes(list: List<VersionInfo>, query: String): MutableList<VersionInfo> {
        val loweredQuery = query.lowercase(Locale.getDefault())
        val filtered = mutableListOf<VersionInfo>()
        for (item in list) {
            val nota = item.code.lowercase(Locale.getDefault())
            val title = item.title.lowercase(Locale.getDefault())
            if (nota.contains(loweredQuery) || title.contains(loweredQuery)) {
                filtered.add(item)
            }
        }
        return filtered
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        version = prefs?.getString("versaob", getString(R.string.versaob))
        bookNames = AppUtils.getBookNames(version, this)
        modo = prefs?.getInt("modo", 0) ?: 0
        adsRemoved = prefs?.getBoolean("compra_noads", false) ?: false
        prefsEditor = prefs?.edit()
        // The theme must be set before setContentView so that it applies to the inflated layout.
        if (modo >= 1) {
            setTheme(AppUtils.getThemeRes(modo, true))
        }
        setContentView(R.layout.cardnotesfragment)

        val keysMap = prefs!!.all
        var notesCount = 0
        // Any key containing "anotacoes_" counts as a note; the count later sizes the arrays.
        for (key in keysMap.keys) {
            if (key.contains("anotacoes_")) {
                notesCount++
            }
        }

        if (notesCount == 0) {
            // With no notes, one placeholder entry points at the position stored under livro, cap
            // and ver.
            titles = Array(1) { "" }
            livros = Array(1) { "" }
            chapters = Array(1) { 0 }
            verses = Array(1) { 0 }
            livros!![0] = AppUtils.getBookNumber(prefs?.getString("livro", "01O")).toString()
            chapters!![0] = prefs?.getInt("cap", 1) ?: 1
            verses!![0] = prefs?.getInt("ver", 1) ?: 1
            titles!![0] = getString(R.string.resultado2)
            isEmpty = true
        } else {
            isEmpty = false
            abook = ArrayList()
            for (key in keysMap.keys) {
                if (key.contains("anotacoes_")) {
                    try {
                        var relatedChapter = key
                        Log.v("Notas 0", relatedChapter)
                        // Keys have the form anotacoes_book_chapter_verse, so the split gives the
                        // prefix at index 0 followed by the three numbers; a "null" part becomes
                        // 1.
                        val split = relatedChapter.split("_").toTypedArray()
                        Log.v("Notas 0", split.size.toString())
                        if (split[1] == "null") {
                            split[1] = "1"
                        }
                        if (split[2] == "null") {
                            split[2] = "1"
                        }
                        if (split[3] == "null") {
                            split[3] = "1"
                        }
                        // Zero-padding to three digits makes the string sort match numeric order,
                        // e.g. "anotacoes_2_10_5" becomes "anotacoes_002_010_005" and sorts before
                        // "anotacoes_010_001_001".
                        val book1 = "%03d".format(split[1].toInt())
                        val chapter1 = "%03d".format(split[2].toInt())
                        Log.v("Notas 100", "Nao deu pau")
                        relatedChapter = "%03d".format(split[3].toInt())
                        Log.v("Notas 101", "Deu pau")
                        val normalizedKey = "anotacoes_" + book1 + "_" + chapter1 + "_" + relatedChapter
                        abook!!.add(normalizedKey)
                    } catch (e: Exception) {
                        Log.v("Notas 0", e.toString())
                    }
                }
            }
            try {
                abook!!.sort()
                livros = Array(notesCount) { "" }
                verses = Array(notesCount) { 0 }
                chapters = Array(notesCount) { 0 }
                titles = Array(notesCount) { "" }
                val tempBooks = livros!!
                val tempChapters = chapters!!
                val tempVerses = verses!!
                val tempTitles = titles!!
                for (index in abook!!.indices) {
                    Log.v("Notas 0" + "5", abook!![index] + " " + index)
                    // Each padded key is parsed back, so "002" becomes 2.
                    val split = abook!![index].split("_").toTypedArray()
                    if (split[1] == "null") {
                        split[1] = "1"
                    }
                    if (split[2] == "null") {
                        split[2] = "1"
                    }
                    if (split[3] == "null") {
                        split[4] = "1"
                    }
                    tempBooks[index] = split[1].toInt().toString()
                    tempChapters[index] = split[2].toInt()
                    tempVerses[index] = split[3].toInt()
                    // The unpadded key, e.g. "anotacoes_2_10_5", is rebuilt so that the note text
                    // can be read from preferences; a missing value shows as "error".
                    val keyKey = "anotacoes_" + tempBooks[index] + "_" + tempChapters[index] + "_" + tempVerses[index]
                    // abook is overwritten with the unpadded key at the same index as the arrays.
                    abook!![index] = keyKey
                    tempTitles[index] = prefs?.getString(keyKey, "error") ?: "error"
                }
            } catch (e: Exception) {
                Log.v("Notas " + "1", e.toString())
            }
        }

        val recyclerView: RecyclerView = findViewById(R.id.cardList)
        recyclerView.setHasFixedSize(true)
        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = llm
        // titles stays null if the try block above failed before it was assigned, so the
        // placeholder title is used instead.
        if (titles == null) {
            isEmpty = true
            titles = Array(1) { "" }
            titles!![0] = getString(R.string.resultado2)
        }
        adapter = NoteAdapter(buildCardNotes(titles!!), this, parent, isEmpty)
        recyclerView.adapter = adapter
        setTitle(getString(R.string.anotacoes))

        if (!adsRemoved) {
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(ViewIds.adContainer).setBackgroundColor(Color.BLACK)
                }
            })
            findViewById<FrameLayout>(ViewIds.adContainer).addView(adView)
            val vto = findViewById<FrameLayout>(ViewIds.adContainer).viewTreeObserver
            // Waiting for layout lets adSize read the container's measured width.
            vto.addOnGlobalLayoutListener {
                if (!adLoaded) {
                    adLoaded = true
                    loadAd()
                }
            }
        }
    }

    /**
     * Converts the banner width to dp for an adaptive anchored size, e.g. 1080 px at density 2.75
     * gives 392 dp. The screen width is used when the container has not been measured yet.
     */
    private fun adSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(ViewIds.adContainer).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        // The ad unit id and size have to be set before loadAd is called.
        adView!!.adUnitId = getString(R.string.banner_vazios)
        adView!!.adSize = adSize()
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_notes, menu)
        val themeIsLight = AppUtils.lightTema(modo)
        if (themeIsLight) {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                val drawable = item.icon
                if (drawable != null) {
                    // mutate keeps the tint from reaching other users of the same shared drawable.
                    drawable.mutate()
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        val searchItem = menu.findItem(R.id.action_search)
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        searchView.setOnQueryTextListener(this)
        // Collapsing the search view restores the full list, because onQueryTextChange may have
        // left the adapter holding a filtered one.
        MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                adapter!!.replaceItems(mCardNotesInfo)
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Returning true lets the search view expand.
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The ad view follows the activity lifecycle: it is paused, resumed and destroyed here and in
     * onPause and onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.erasenotes -> {
                showDeleteAllDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    private fun showDeleteAllDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.deleteall))
            .setMessage(getString(R.string.deletenotes))
            .setPositiveButton(android.R.string.yes) { dialog, which -> clearNotes(dialog, which) }
            .setNegativeButton(android.R.string.no) { dialog, which -> doNothing(dialog, which) }
            .show()
    }

    /**
     * Removes every preference key containing "anotacoes_". commit writes synchronously, so the
     * data is saved before recreate reruns onCreate, which then finds no notes and shows the
     * placeholder.
     */
    private fun clearNotes(dialog: DialogInterface, which: Int) {
        val all = prefs!!.all
        for (key in all.keys) {
            if (key.contains("anotacoes_")) {
                prefsEditor!!.remove(key)
            }
        }
        prefsEditor!!.commit()
        // Tells the backup service that the preferences changed so that a backup gets scheduled.
        backupManager!!.dataChanged()
        recreate()
    }

    private fun doNothing(dialog: DialogInterface, which: Int) {}

    /**
     * Returning false leaves submit to the SearchView's default handling; filtering happens on
     * each text change instead.
     */
    override fun onQueryTextSubmit(query: String): Boolean = false

    /**
     * Each keystroke filters the full list, not the previous result, so deleting characters widens
     * the results again.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        val newNotes = filterNotes(mCardNotesInfo, newText)
        adapter!!.replaceItems(newNotes)
        return true
    }

}
