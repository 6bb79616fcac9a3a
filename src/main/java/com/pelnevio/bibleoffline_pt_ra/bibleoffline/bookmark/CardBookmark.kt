/*
 * Lists the user's saved verse bookmarks and colour highlights, kept in the "Options"
 * SharedPreferences, in a RecyclerView through BookmarkAdapter, and shows an adaptive banner ad
 * unless the no-ads purchase flag is set. onCreate builds the spinner's marker list: a plain
 * bookmark, seven built-in colours, then custom hex colours. It then calls loadSelectedItems,
 * which uses the stored "posicao" index to pick loadBookmarks or loadColorMarkers. Both loaders
 * parse preference keys into book, chapter and verse, sort them, build an OR-joined SQL selection
 * and fetch the verse texts with queryVerses. Picking another spinner entry, deleting everything
 * or removing a marker writes preferences, notifies BackupManager and calls recreate, so the list
 * is rebuilt from scratch.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.bible.ui.BookmarkAdapter
import app.bible.ui.CategoryItem as ColorMarker
import app.bible.ui.VerseReference
import app.category.ui.CategoryArrayAdapter
import app.category.ui.OnItemClickListener
import com.pelnevio.bibleoffline_ko.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import database.BibleDatabaseHelper
import java.io.IOException
import java.util.Arrays
import views.ViewIds

/**
 * Besides being the screen, the activity receives spinner clicks as the OnItemClickListener passed
 * to CategoryArrayAdapter in onCreateOptionsMenu.
 */
class CardBookmark : AppCompatActivity(), OnItemClickListener {
    private lateinit var recyclerView: RecyclerView
    /**
     * Each loader replaces this list, and the adapter is created only after loadSelectedItems
     * runs, so it holds the list built during onCreate.
     */
    private lateinit var recyclerViewItems: MutableList<Any>
    private lateinit var adapter: BookmarkAdapter

    private var adView: AdView? = null
    private var noAds: Boolean = false
    /**
     * The global layout listener fires on every layout pass, and this flag keeps loadAd to a
     * single call.
     */
    private var adRequested: Boolean = false

    private var databaseHelper: BibleDatabaseHelper? = null
    /**
     * books, titles, chapters and verses are parallel arrays indexed by row; books keeps book
     * numbers as decimal strings, such as "43".
     */
    private var books: Array<String?>? = null
    /**
     * Indexed directly by book number when building the "name chapter:verse" label.
     */
    private var bookNames: Array<String?>? = null
    private var titles: Array<String?>? = null
    /**
     * Holds preference keys, first zero-padded for sorting and then rewritten unpadded for
     * lookups.
     */
    private var bookmarkKeys: Array<String?>? = null
    private var chapters: Array<Int?>? = null
    private var verses: Array<Int?>? = null
    /**
     * A snapshot of "posicao" taken in onCreate; onItemClick compares clicks against it to skip
     * reselecting the current entry.
     */
    private var selectedPosition: Int? = null
    private var cursor: Cursor? = null

    private var preferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var parentView: ViewGroup? = null

    private var spinner: Spinner? = null

    private var versionName: String? = null
    private var yellowMarkerName: String? = null
    private var redMarkerName: String? = null
    private var greenMarkerName: String? = null
    private var blueMarkerName: String? = null
    private var orangeMarkerName: String? = null
    private var pinkMarkerName: String? = null
    private var purpleMarkerName: String? = null

    /**
     * Value of "modo"; 0 keeps the layout's default theme, and 1 or more applies
     * AppUtils.themeForMode.
     */
    private var mode: Int = 0

    /**
     * Spinner entries, where the position in this list is the value saved as "posicao": 0 is the
     * plain bookmark, 1–7 are the built-in colours in onCreate's order, and custom colours follow
     * from 8.
     */
    val markers: ArrayList<ColorMarker> = ArrayList()
    var customColors: MutableSet<String>? = null

    lateinit var customColorList: List<String>

    /**
     * Index 0 lists bookmarks; 1–7 pass the built-in colour keys, which are the same words stored
     * as values of "cores_" keys; higher indexes pass the custom marker's name. The order here
     * must match the order in which onCreate adds markers.
     */
    private fun loadSelectedItems() {
        val type = if (preferences != null) preferences!!.getInt("posicao", 0) else 0
        when (type) {
            0 -> loadBookmarks()
            1 -> loadColorMarkers("amarelo")
            2 -> loadColorMarkers("vermelho")
            3 -> loadColorMarkers("verde")
            4 -> loadColorMarkers("azul")
            5 -> loadColorMarkers("laranja")
            6 -> loadColorMarkers("rosa")
            7 -> loadColorMarkers("roxo")
            else -> loadColorMarkers(markers[type].name)
        }
    }

    /**
     * Only the Yes button changes anything, by calling removeMarker; No does nothing.
     */
    private fun showRemoveMarkerDialog() {
        AlertDialog.Builder(this)
            .setTitle(this.getString(R.string.remove_color_marker))
            .setMessage(this.getString(R.string.remove_color_marker_dialog))
            .setPositiveButton(android.R.string.yes) { dialog, which -> removeMarker(dialog, which) }
            .setNegativeButton(android.R.string.no) { dialog, which -> ignoreRemoveDialog(dialog, which) }
            .show()
    }

    /**
     * Deletes every "cores_" key whose value equals the selected marker's name, drops that name
     * from "coresCustom" and its "namemarker_" label, and resets the selection to the bookmark
     * list. It then commits, flags a backup and recreates the activity.
     */
    private fun removeMarker(dialog: DialogInterface?, which: Int) {
        var position = 0
        position = if (preferences == null) 0 else preferences!!.getInt("posicao", 0)
        val markerName = markers[position].name ?: ""
        // Iterating keys from the preferences snapshot while removing through the editor is fine
        // here, since edits apply only at commit.
        for (s in preferences!!.all.keys) {
            if (s.startsWith("cores_")) {
                val value = preferences?.getString(s, "error") ?: "error"
                if (value == markerName) editor?.remove(s) ?: continue
            }
        }
        // The set from getStringSet must not be modified in place, so it is copied into a new
        // HashSet before the name is removed.
        customColors = HashSet(preferences?.getStringSet("coresCustom", HashSet())!!)
        customColors?.remove(markerName)
        editor?.putStringSet("coresCustom", customColors)
        editor?.remove("namemarker_$markerName")
        // Position 0 is the plain bookmark list, so after recreate the spinner no longer points at
        // the removed marker's slot.
        editor?.putInt("posicao", 0)
        editor?.commit()
        backupManager?.dataChanged()
        recreate()
    }

    private fun ignoreRemoveDialog(dialog: DialogInterface, which: Int) {

    }

    /**
     * Converts the ad container's width in pixels to dp for an anchored adaptive banner. For
     * example, 1080 px at density 2.75 gives 392 dp.
     */
    private fun getAdSize(): AdSize {
        val display = this.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // Before the first layout the container reports width 0, so the full screen width is used
        // instead.
        var adWidthPixels = this.findViewById<View>(ViewIds.adViewContainer).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Needs adView to be non-null, which holds only when onCreate created it because no-ads was
     * not purchased.
     */
    private fun loadAd() {
        adView!!.setAdUnitId(this.getString(R.string.banner_vazios))
        adView!!.setAdSize(getAdSize())

        // Create an ad request.
        val adRequest = AdRequest.Builder()
            .build()

        // Start loading the ad in the background.
        adView!!.loadAd(adRequest)
    }

    /**
     * Called from the layout listener, so the container has usually been measured by the time
     * getAdSize reads its width.
     */
    private fun loadAdOnLayout() {
        if (!adRequested) {
            adRequested = true
            loadAd()
        }
    }

    /**
     * Only Yes calls deleteAllBookmarks; No leaves preferences untouched.
     */
    private fun showDeleteAllDialog() {
        AlertDialog.Builder(this)
            .setTitle(this.getString(R.string.deleteall))
            .setMessage(this.getString(R.string.deletebook))
            .setPositiveButton(android.R.string.yes) { dialog, which -> deleteAllBookmarks(dialog, which) }
            .setNegativeButton(android.R.string.no) { dialog, which -> ignoreDeleteDialog(dialog, which) }
            .show()
    }

    private fun ignoreDeleteDialog(dialog: DialogInterface, which: Int) {

    }

    /**
     * Removes every plain bookmark and every colour highlight, but keeps custom colour definitions
     * and their names. commit writes synchronously before recreate reloads the list.
     */
    private fun deleteAllBookmarks(dialog: DialogInterface?, which: Int) {
        for (s in preferences!!.all.keys) {
            if (s.startsWith("bookmark_") || (s.startsWith("cores_"))) editor!!.remove(s)
        }
        editor!!.commit()
        backupManager!!.dataChanged()
        recreate()
    }

    /**
     * Maps a stored highlight value to a colour int. Built-in colour words map to colour
     * resources, and any other value is treated as a hex string without "#": "FF8800" becomes
     * "#FF8800". Color.parseColor throws IllegalArgumentException for strings it cannot parse.
     */
    fun getMarkerColor(s: String): Int {
        // setando a cor de fundo
        resources.getColor(R.color.anotacoes_bible_offline_transparent)
        when (s) {
            "amarelo" -> return resources.getColor(R.color.anotacoes_bible_offline_amarelo)
            "azul" -> return resources.getColor(R.color.anotacoes_bible_offline_azul)
            "verde" -> return resources.getColor(R.color.anotacoes_bible_offline_verde)
            "vermelho" -> return resources.getColor(R.color.anotacoes_bible_offline_vermelho)
            "laranja" -> return resources.getColor(R.color.anotacoes_bible_offline_laranja)
            "rosa" -> return resources.getColor(R.color.anotacoes_bible_offline_rosa)
            "roxo" -> return resources.getColor(R.color.anotacoes_bible_offline_roxo)
            else -> return Color.parseColor("#" + s)
        }
    }

    /**
     * Built-in colour words return the user-editable names loaded in onCreate. A custom hex value
     * looks up "namemarker_<hex>" and falls back to the generic bookmark label when the key is
     * absent or null.
     */
    fun getMarkerName(s: String): String? {
        this.getString(R.string.bookmark)
        val result: String? = when (s) {
            "amarelo" -> yellowMarkerName
            "azul" -> blueMarkerName
            "verde" -> greenMarkerName
            "vermelho" -> redMarkerName
            "laranja" -> orangeMarkerName
            "rosa" -> pinkMarkerName
            "roxo" -> purpleMarkerName
            else -> preferences?.getString("namemarker_$s", this.getString(R.string.bookmark))
                ?: this.getString(R.string.bookmark)
        }
        return result
    }

    /**
     * Arrays.copyOf grows the first array to the combined size, filling the tail with nulls, and
     * arraycopy then fills that tail. For example, 900 and 5 elements give one array of 905.
     */
    fun <T> concatArrays(first: Array<T>, second: Array<T>): Array<T> {
        val result = Arrays.copyOf(first, first.size + second.size)
        System.arraycopy(second, 0, result, first.size, second.size)
        return result
    }

    /**
     * Builds one VerseReference per "bookmark_" key, in canonical book, chapter and verse order,
     * or a single placeholder row when there are none.
     */
    fun loadBookmarks() {
        recyclerViewItems = ArrayList()
        var counter = 0
        // counter sizes every array below, and the key loop that follows must find the same keys
        // in the same preferences snapshot.
        for (s in preferences!!.all.keys) if (s.startsWith("bookmark_")) counter++
        if (counter == 0) {
            // With no bookmarks, a single informational row points at the last reading position
            // from "livro", "cap" and "ver", using defaults "01O", 1 and 1.
            titles = arrayOfNulls(1)
            books = arrayOfNulls(1)
            chapters = arrayOfNulls(1)
            verses = arrayOfNulls(1)
            books!![0] = AppUtils.bookNumber(preferences!!.getString("livro", "01O")).toString()
            chapters!![0] = preferences!!.getInt("cap", 1)
            verses!![0] = preferences!!.getInt("ver", 1)
            titles!![0] = this.getString(R.string.resultado1)
            recyclerViewItems.add(
                VerseReference(
                    "",
                    titles!![0],
                    "",
                    books!![0]!!.toInt(),
                    chapters!![0],
                    verses!![0],
                    this.resources.getColor(R.color.fui_transparent),
                    "bookmark"
                )
            )
        }
        else {
            Log.v("bookmark2", "Tobias $counter")
            var keyIndex = 0
            bookmarkKeys = arrayOfNulls(counter)
            var sql = ""
            var sql2 = ""
            for (s in preferences!!.all.keys) if (s.startsWith("bookmark_")) {
                // Keys look like "bookmark_<book>_<chapter>_<verse>", where the verse part may be
                // a range such as "5-7"; only its first number is kept.
                val dc = s.split("_").toTypedArray()
                run l1@{
                    try {
                        Log.v("Bookmark: ", s)
                        // Zero-padding to three digits makes string sorting match numeric order.
                        // "bookmark_2_1_1" becomes "bookmark_002_001_001", which then sorts before
                        // "bookmark_010_…", whereas unpadded "10" would sort before "2".
                        val Dv = String.format("%03d", dc[1].toInt())
                        val capv = String.format("%03d", dc[2].toInt())
                        var verplus: String
                        try {
                            // A missing or non-numeric verse part falls back to verse "001" rather
                            // than dropping the bookmark.
                            var vc = dc[3].split("-").toTypedArray()
                            verplus = String.format("%03d", vc[0].toInt())
                        } catch (e: Exception) {
                            verplus = "001"
                        }
                        try {
                            bookmarkKeys!![keyIndex] = "bookmark_$Dv" + "_" + capv + "_$verplus"
                            keyIndex++
                        } catch (ignored: Exception) {
                        }
                    } catch (e1: Exception) {
                        // A key whose book or chapter is not numeric is skipped, leaving its
                        // bookmarkKeys slot null.
                        return@l1
                    }
                }
            }

            // Sorting the padded keys puts rows in book, chapter, verse order, which lines up with
            // the ORDER BY in queryVerses so titles[i] belongs to row i.
            Arrays.sort(bookmarkKeys)
            titles = arrayOfNulls(counter)
            books = arrayOfNulls(counter)
            chapters = arrayOfNulls(counter)
            verses = arrayOfNulls(counter)
            val isColors = IntArray(counter)
            val tipos = arrayOfNulls<String>(counter)
            val namesMarker = arrayOfNulls<String>(counter)
            val queryLocation = arrayOfNulls<String>(counter)

            for (i in 0 until counter) {
                try {
                    // Parsing the padded parts back to Int strips the zeros; the key is then
                    // rebuilt in unpadded form.
                    val th = bookmarkKeys!![i]!!.split("_").toTypedArray()
                    books!![i] = (th[1].toInt()).toString()
                    chapters!![i] = th[2].toInt()
                    verses!![i] = th[3].toInt()
                    bookmarkKeys!![i] = "bookmark_" + books!![i] + "_" +
                            chapters!![i] + "_" +
                            verses!![i]

                    isColors[i] = this.resources.getColor(R.color.fui_transparent)
                    namesMarker[i] = this.getString(R.string.bookmark)
                    tipos[i] = "bookmark"
                    // Entries with index up to 900 go into the first selection and later ones into
                    // a second, so the two groups are queried separately.
                    if (i <= 900) {
                        if (i == 0) {
                            val lv = AppUtils.bookCode(books!![i]!!.toInt()).toString()
                            val cv = chapters!![i].toString()
                            // Each new condition is prepended, so the string order is reversed,
                            // but the result order comes from the query's ORDER BY and not from
                            // this string.
                            sql = " ( livro = '$lv' and capitulo = '$cv' and versiculo = '${verses!![i]}') "
                        } else {
                            val lv = AppUtils.bookCode(books!![i]!!.toInt()).toString()
                            val cv = chapters!![i].toString()
                            sql =
                                " ( livro = '$lv' and capitulo = '$cv' and versiculo = '${verses!![i]}') OR $sql"
                        }
                        // Label shown for the row, such as "<book name> 3:16", with the book name
                        // taken from bookNames at the book number's index.
                        queryLocation[i] =
                            "${bookNames!![books!![i]!!.toInt()]} ${chapters!![i]}:${verses!![i]}"
                    } else {
                        if (i == 901) {
                            val lv = AppUtils.bookCode(books!![i]!!.toInt()).toString()
                            val cv = chapters!![i].toString()
                            sql2 = " ( livro = '$lv' and capitulo = '$cv' and versiculo = '${verses!![i]}') "
                        } else {
                            val lv = AppUtils.bookCode(books!![i]!!.toInt()).toString()
                            val cv = chapters!![i].toString()
                            sql2 =
                                " ( livro = '$lv' and capitulo = '$cv' and versiculo = '${verses!![i]}') OR $sql2"
                        }
                        queryLocation[i] =
                            "${bookNames!![books!![i]!!.toInt()]} ${chapters!![i]}:${verses!![i]}"
                    }
                } catch (ignored: Exception) {
                }
            }
            // Runs the two queries and joins their results so that titles keeps one entry per row
            // in the same order.
            if (counter > 900) {
                val auxcounter = counter - 900
                titles =
                    concatArrays(queryVerses(sql, 900), queryVerses(sql2, auxcounter))
            } else {
                titles = queryVerses(sql, counter)
            }
            // Each row pairs the location label, verse text, marker label, numeric position,
            // colour and the "bookmark" type tag used by the adapter.
            for (td in 0 until counter) {
                recyclerViewItems.add(
                    VerseReference(
                        queryLocation[td],
                        titles!![td],
                        namesMarker[td],
                        books!![td]!!.toInt(),
                        chapters!![td],
                        verses!![td],
                        isColors[td],
                        tipos[td]
                    )
                )
            }
        }
    }

    /**
     * Same flow as loadBookmarks, but for "cores_" keys whose stored value starts with cor. Each
     * row gets its colour and display name from that stored value, and an empty result yields a
     * placeholder row of type "cores".
     */
    fun loadColorMarkers(cor: String?) {
        recyclerViewItems = ArrayList()
        var auxcounter = 0
        val preferences = preferences!!
        val keys = preferences.all.keys

        for (s in keys) {
            if (s.startsWith("cores_")) {
                val keyValue = preferences.getString(s, "error")
                // A prefix match counts a key when its value begins with cor, and the collection
                // loop below must use the same test so the counts agree.
                if (keyValue!!.startsWith(cor!!)) auxcounter++
            }
        }

        if (auxcounter == 0) {
            titles = arrayOfNulls(1)
            books = arrayOfNulls(1)
            chapters = arrayOfNulls(1)
            verses = arrayOfNulls(1)
            books!![0] = AppUtils.bookNumber(preferences.getString("livro", "01O")).toString()
            chapters!![0] = preferences.getInt("cap", 1)
            verses!![0] = preferences.getInt("ver", 1)
            // Placeholder text for a marker that has no highlighted verses yet.
            titles!![0] = this.getString(R.string.marker1)

            recyclerViewItems.add(
                VerseReference(
                    "",
                    titles!![0],
                    "",
                    books!![0]!!.toInt(),
                    chapters!![0],
                    verses!![0],
                    this.resources.getColor(R.color.fui_transparent),
                    "cores"
                )
            )
        }
        else {
            Log.v("bookmark2", "Cores $auxcounter")
            bookmarkKeys = arrayOfNulls(auxcounter)
            var count = 0

            for (s in keys) {
                if (s.startsWith("cores_")) {
                    val keyValue = preferences.getString(s, "error")
                    if (keyValue!!.startsWith(cor!!)) {
                        val dc = s.split("_").toTypedArray()
                        // Same zero-padding as bookmarks so that sorting follows book, chapter,
                        // verse.
                        val Dv = String.format("%03d", dc[1].toInt())
                        val capv = String.format("%03d", dc[2].toInt())
                        val verplus = String.format("%03d", dc[3].toInt())
                        bookmarkKeys!![count] =
                            "cores_$Dv" + "_" + capv + "_$verplus"
                        Log.v("Bookmark: ", s)
                        count++
                    }
                }
            }

            // Sorting here keeps rows aligned with the ordered query results, as in loadBookmarks.
            Arrays.sort(bookmarkKeys)

            titles = arrayOfNulls(auxcounter)
            books = arrayOfNulls(auxcounter)
            chapters = arrayOfNulls(auxcounter)
            verses = arrayOfNulls(auxcounter)
            val isColors = IntArray(auxcounter)
            val tipos = arrayOfNulls<String>(auxcounter)
            val namesMarker = arrayOfNulls<String>(auxcounter)
            val queryLocation = arrayOfNulls<String>(auxcounter)
            var pquery = ""
            var pquery2 = ""

            for (i in 0 until auxcounter) {
                val th = bookmarkKeys!![i]!!.split("_").toTypedArray()
                books!![i] = (th[1].toInt()).toString()
                chapters!![i] = th[2].toInt()
                verses!![i] = th[3].toInt()
                // The unpadded form matches how highlight keys are stored, which lets the next
                // line read back the colour value.
                bookmarkKeys!![i] = "cores_${books!![i]}${"_"}${chapters!![i]}${"_"}${verses!![i]}"
                val keyValue = preferences.getString(bookmarkKeys!![i], "error") ?: "error"
                // The colour and label come from the key's own stored value, so each row shows its
                // actual marker.
                isColors[i] = getMarkerColor(keyValue)
                namesMarker[i] = getMarkerName(keyValue)
                println("Tobias - cores - 1  - $cor")
                println("Tobias - cores - 2  - $keyValue")
                println("Tobias - cores - 3  - ${namesMarker[i]}")
                println("Tobias - cores - 4  - ${isColors[i]}")

                tipos[i] = "cores"
                // Same split at index 900 as in loadBookmarks, with each condition prepended to
                // its selection string.
                if (i <= 900) {
                    if (i == 0) {
                        val lv = AppUtils.bookCode(books!![i]!!.toInt()).toString()
                        val cv = chapters!![i].toString()
                        pquery = " ( livro = '$lv' and capitulo = '$cv' and versiculo = '${verses!![i]}') "
                    }
                    else {
                        val lv = AppUtils.bookCode(books!![i]!!.toInt()).toString()
                        val cv = chapters!![i].toString()
                        pquery =
                            " ( livro = '$lv' and capitulo = '$cv' and versiculo = '${verses!![i]}') OR $pquery"
                    }

                    queryLocation[i] =
                        "${bookNames!![books!![i]!!.toInt()]} ${chapters!![i]}:${verses!![i]}"
                }
                else {
                    if (i == 901) {
                        val lv = AppUtils.bookCode(books!![i]!!.toInt()).toString()
                        val cv = chapters!![i].toString()
                        pquery2 =
                            " ( livro = '$lv' and capitulo = '$cv' and versiculo = '${verses!![i]}') "
                    } else {
                        val lv = AppUtils.bookCode(books!![i]!!.toInt()).toString()
                        val cv = chapters!![i].toString()
                        pquery2 =
                            " ( livro = '$lv' and capitulo = '$cv' and versiculo = '${verses!![i]}') OR $pquery2"
                    }
                    queryLocation[i] =
                        "${bookNames!![books!![i]!!.toInt()]} ${chapters!![i]}:${verses!![i]}"
                }
            }
            // Joins the results of both selections when there are more than 900 highlights;
            // otherwise a single query fills titles.
            if (auxcounter > 900) {
                val auxcounter3 = auxcounter - 900
                titles =
                    concatArrays(queryVerses(pquery, 900), queryVerses(pquery2, auxcounter3))
            } else titles = queryVerses(pquery, auxcounter)
            Log.v("Bookmark2: ", pquery)
            for (td in 0 until auxcounter) {
                recyclerViewItems.add(
                    VerseReference(
                        queryLocation[td],
                        titles!![td],
                        namesMarker[td],
                        books!![td]!!.toInt(),
                        chapters!![td],
                        verses!![td],
                        isColors[td],
                        tipos[td]
                    )
                )
            }
        }
    }

    /**
     * Returns an array of length i filled with the "texto" column of the rows matching pquery,
     * ordered by book, chapter and verse. Slots with no matching row stay null, and any failure
     * while querying returns the array as filled so far.
     */
    fun queryVerses(pquery: String, i: Int?): Array<String?> {
        val arr = arrayOfNulls<String>(i!!)

        // A new helper is made on every call, and createDatabase and openDatabase errors are
        // ignored, so a failure shows up only as null texts.
        databaseHelper = BibleDatabaseHelper(this)
        try {
            databaseHelper!!.createDatabase()
        } catch (ignored: IOException) {
        }

        try {
            databaseHelper!!.openDatabase()
        } catch (mSQLException: SQLException) {
        }

        try {
            val os = databaseHelper!!.writableDatabase
            Log.v("Bookmark2: ", pquery)
            // pquery is the WHERE clause built by the loaders; the ORDER BY is appended to it
            // because query() takes it as part of the selection.
            cursor = os.query("bible", arrayOf("texto"), "$pquery ORDER by livro,capitulo,versiculo",
                null, null, null, null)
            val count = if (cursor != null) cursor!!.count else 0
            if (count > 0) {
                var inc = 0
                // Reads rows by absolute position 0 to count−1 into the array slot with the same
                // index.
                do {
                    cursor?.moveToPosition(inc)
                    // Cleans the verse text: substitutes a fixed character for the Unicode
                    // replacement character, removes "{~}" markers, and removes the text between
                    // <n> and </n> while keeping the tags, because of the lookbehind and
                    // lookahead.
                    arr[inc] = cursor?.getString(0)
                        ?.replace("\ufffd", "\u00e0")
                        ?.replace("{~}", "")
                        ?.let { Regex("(?<=<n>).*?(?=</n>)").replace(it, "") }
                    inc++
                } while (inc < count)
            }
            cursor?.close()
        } catch (e: Exception) {
        }
        return arr
    }

    /**
     * Only a position other than the one in effect at onCreate triggers a reload; the new position
     * is committed first so that the recreated activity reads it.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        println("Tobias - cliquei - $position - $selectedPosition")
        if (selectedPosition == null || selectedPosition!! != position) {
            editor!!.putInt("posicao", position)
            editor!!.commit()
            // Sends a full Back press (down, then up) to the root view of the spinner's list
            // before recreating.
            parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            // recreate reruns onCreate, which reads the new "posicao" and loads the matching list.
            recreate()
        }
    }

    /**
     * Reads the settings, builds markers, loads the list for the saved position and attaches the
     * adapter, then sets up the ad if the no-ads purchase is absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        var i = 0
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        versionName = preferences?.getString("versaob", this.getString(R.string.versaob))
        editor = preferences?.edit()
        bookNames = AppUtils.bookNames(versionName, this)
        mode = preferences?.getInt("modo", 0) ?: 0
        noAds = preferences?.getBoolean("compra_noads", false) ?: false
        selectedPosition = preferences?.getInt("posicao", 0)

        // setTheme must run before setContentView to affect the inflated views.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.cardbookmarkfragment)
        title = ""
        yellowMarkerName =
            preferences?.getString("MarkerAmarelo", this.getString(R.string.amarelo))
        redMarkerName =
            preferences?.getString("MarkerVermelho", this.getString(R.string.vermelho))
        greenMarkerName =
            preferences?.getString("MarkerVerde", this.getString(R.string.verde))
        blueMarkerName =
            preferences?.getString("MarkerAzul", this.getString(R.string.azul))
        orangeMarkerName =
            preferences?.getString("MarkerLaranja", this.getString(R.string.laranja))
        pinkMarkerName =
            preferences?.getString("MarkerRosa", this.getString(R.string.rosa))
        purpleMarkerName =
            preferences?.getString("MarkerRoxo", this.getString(R.string.roxo))

        // Insertion order defines the spinner indexes that loadSelectedItems and "posicao" rely
        // on; the first entry is the plain bookmark.
        markers.add(ColorMarker(this.getString(R.string.bookmark), resources.getColor(R.color.anotacoes_bible_offline_transparent), ""))
        markers.add(ColorMarker(yellowMarkerName, resources.getColor(R.color.anotacoes_bible_offline_amarelo), ""))
        markers.add(ColorMarker(redMarkerName, resources.getColor(R.color.anotacoes_bible_offline_vermelho), ""))
        markers.add(ColorMarker(greenMarkerName, resources.getColor(R.color.anotacoes_bible_offline_verde), ""))
        markers.add(ColorMarker(blueMarkerName, resources.getColor(R.color.anotacoes_bible_offline_azul), ""))
        markers.add(ColorMarker(orangeMarkerName, resources.getColor(R.color.anotacoes_bible_offline_laranja), ""))
        markers.add(ColorMarker(pinkMarkerName, resources.getColor(R.color.anotacoes_bible_offline_rosa), ""))
        markers.add(ColorMarker(purpleMarkerName, resources.getColor(R.color.anotacoes_bible_offline_roxo), ""))
        // "coresCustom" holds hex strings without "#", and copying it into a list gives the loop
        // below indexed access.
        customColors = preferences!!.getStringSet("coresCustom", HashSet())
        customColorList = ArrayList(customColors!!)
        val customColorName: String? = "Tobias - cores - $customColorList"
        println(customColorName)
        while (i <= customColorList.size - 1) {
            // Uses the marker's saved name, or a fixed fallback when none is stored.
            val markerName = preferences!!.getString("namemarker_" + customColorList[i], "Marcador Teste")
            try {
                // A hex value that Color.parseColor rejects is skipped, so later custom markers
                // move down one index.
                markers.add(ColorMarker(markerName, Color.parseColor("#" + customColorList[i]), customColorList[i]))
            } catch (ignored: Exception) {
            }
            i++
        }

        // Initialize recycler view objects
        recyclerView = this.findViewById(R.id.recycler_view)
        // setHasFixedSize lets the RecyclerView skip re-measuring itself when adapter contents
        // change.
        recyclerView.setHasFixedSize(true)

        //layout manager is used to position objects within the container
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        //recyclerViewItems is normal list of objects containing what we will show
        recyclerViewItems = ArrayList()
        // Fills recyclerViewItems before the adapter is created, so the first draw already shows
        // the chosen list.
        loadSelectedItems()

        //now create the adapter with our list of items
        adapter = BookmarkAdapter(this, recyclerViewItems, parentView)

        //set the recycler view adapter to the one just created
        recyclerView.adapter = adapter

        // adView stays null when no-ads was purchased, which is why the lifecycle overrides check
        // it before use.
        if (!noAds) {
            //Here is where you create the adview
            adView = AdView(this)
            adView!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // The container turns black only once an ad has actually loaded.
                    this@CardBookmark.findViewById<View>(ViewIds.adViewContainer).setBackgroundColor(Color.BLACK)
                }
            })

            val adContainer = findViewById<FrameLayout>(ViewIds.adViewContainer)
            adContainer.addView(adView)
            // Defers the ad request until layout, so getAdSize can use the container's measured
            // width; adRequested stops repeat requests.
            adContainer.viewTreeObserver.addOnGlobalLayoutListener { loadAdOnLayout() }
        }
    }

    /**
     * Puts the marker spinner into the action bar and preselects the stored position. It shows the
     * remove-marker item only when the selected marker's name is not empty.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_bookmark, menu)
        val item = menu!!.findItem(R.id.select_bookmark)

        spinner =
            MenuItemCompat.getActionView(item).findViewById<View>(R.id.bookmark_mode_spinner) as Spinner

        val l_ = CategoryArrayAdapter(
            this,
            R.layout.anotacoes_new_spinner,
            R.id.txt,
            markers,
            this,
            mode,
            true
        )
        // The adapter reports clicks back to this activity's onItemClick.
        spinner!!.adapter = l_

        val preferences = preferences
        val Bookmark_pos = preferences!!.getInt("posicao", 0)

        // Preselects the stored position; getInt returns 0 when "posicao" has never been saved.
        spinner!!.setSelection(Bookmark_pos)

        val copy = menu.findItem(R.id.erasemarker)
        // markers is indexed by the same "posicao" value, so an index past the list's end would
        // throw here.
        copy.isVisible = markers[Bookmark_pos].name != ""

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Destroys the AdView with the activity when one was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView!!.destroy()
        }
    }

    /**
     * Handles the delete-all and remove-marker items, each through a confirmation dialog, and the
     * home button, which acts like Back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        return if (itemId == R.id.erasebookmark) {
            showDeleteAllDialog()
            true
        } else if (itemId == android.R.id.home) {
            onBackPressed()
            true
        } else if (itemId == R.id.erasemarker) {
            showRemoveMarkerDialog()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView!!.pause()
        }
    }

    /**
     * Resumes the banner that onPause stopped.
     */
    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }
}
