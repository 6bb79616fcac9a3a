/*
 * Lets the user pick a book, then a chapter, then a verse across three pager tabs, and then opens
 * the reading screen at that place. onCreate first reads the saved book, chapter, verse, version,
 * sort, theme and grid settings from the "Options" preferences. It then builds the book order,
 * opens the bundled database, counts chapters and verses, and hands all of this to
 * LivroPagerAdapter. Each tab's click handler writes the choice back to the preferences, updates
 * the shared counts and calls notifyDataSetChanged; because getItemPosition returns POSITION_NONE,
 * every page is then rebuilt from those fields. The options menu adds a book search for list mode,
 * a sort toggle that restarts the activity and a history link, and a banner ad is added unless the
 * no-ads purchase flag is set.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro

import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.SQLException
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import database.BibleDatabaseHelper
import com.pelnevio.bibleoffline_ko.R
import views.ViewIds
import com.pelnevio.bibleoffline_pt_ra.android.resources.SlidingTabLayout
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history.HistoryActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao.IntroducaoGeralActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.IntroducaoMsgActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import app.bible.ui.AppUtils
import common.BookIndexSorter
import app.bible.ui.BookListAdapter
import app.bible.ui.BookListAdapter2
import app.bible.ui.ItemData
import app.bible.ui.LetterDrawable
import app.bible.ui.VerseNumberAdapter
import java.io.IOException
import java.text.Normalizer
import java.util.Arrays
import java.util.Locale

/**
 *  Exibe Livros/Capitulos/Versiculos
 */
class LivroActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    // --- Shared Prefs
    private lateinit var prefs: SharedPreferences
    /**
     * One editor is reused for every preference write here. Each change is followed by commit,
     * which writes synchronously, so a value such as the grid flag is already stored when
     * instantiateItem reads it back.
     */
    private lateinit var prefsEditor: SharedPreferences.Editor
    // --- Vars
    private var adLoaded = false
    /**
     * Set to this activity in onCreate and passed to the layout managers, the adapters and the
     * database helper.
     */
    private lateinit var context: Context
    /**
     * Grid column count for the chapter page, the verse page and the book grid. onCreate computes
     * it as screen width divided by a column width, and it must be set before the pager first lays
     * out its pages.
     */
    var columns = 0
    /**
     * Number of distinct chapters in the selected book, counted with a group-by query; the chapter
     * tab draws this many numbers.
     */
    var chapterCount = 0
    /**
     * Number of distinct verses in the selected chapter; the verse tab draws this many numbers.
     */
    var verseCount = 0
    /**
     * Selected chapter, 1-based: a tap at grid position 4 sets it to 5.
     */
    var chapter = 0
    /**
     * Selected verse number, 1-based, saved under the "ver" key.
     */
    var version = 0
    /**
     * Receives a "verses" event each time a verse number is tapped.
     */
    private lateinit var analytics: FirebaseAnalytics
    /**
     * Created only when noAds is false, so each lifecycle method checks isInitialized before using
     * it.
     */
    private lateinit var adView: AdView
    /**
     * Read from the "compra_noads" flag. When it is true, no banner is created and the FAB keeps
     * its layout margins.
     */
    var noAds = false
    /**
     * Abbreviation of the selected book, used as the "livro" value in every database query and
     * preference write.
     */
    var bookAbbrev: String? = null
    /**
     * Selected version key from "versaob". The checkLingua tests against it choose the book-name
     * language, the letter labels and the intro screen.
     */
    var versionId: String? = null

    /**
     * List-mode book adapter. It is assigned only when the book page is built with grid off, and
     * the search callbacks also use it.
     */
    lateinit var adapter: BookListAdapter
    /**
     * Holds the adapter of whichever of the chapter or verse page was built last, since both pages
     * assign it.
     */
    lateinit var numberAdapter: VerseNumberAdapter
    /**
     * Grid-mode book adapter that shows the short letter labels.
     */
    lateinit var gridAdapter: BookListAdapter2
    /**
     * Full, unfiltered list of book rows built for list mode. Search results are filtered from it,
     * and it is restored when the search view collapses.
     */
    private var bookList: MutableList<ItemData>? = null

    // Database
    lateinit var dbHelper: BibleDatabaseHelper

    // Books
    lateinit var bookNames: Array<String>
    /**
     * Abbreviations in the original book order, reached through bookIndexes so that the right
     * abbreviation is found after sorting.
     */
    lateinit var bookAbbrevs: Array<String>
    /**
     * Maps display position to original book position. It is the identity when sortMode is 0 and
     * the sorted permutation when it is 1; for example, if the book at original index 5 sorts
     * first, bookIndexes[0] is 5.
     */
    lateinit var bookIndexes: Array<Int?>

    // Options
    var sortMode = 0
    /**
     * Theme number from "modo". Modes 1 and 15 give white intro-button text and keep the default
     * tab title colour.
     */
    var themeMode = 0
    /**
     * True when the book page shows a letter grid instead of a list; the search item is also
     * hidden while it is true.
     */
    var gridOn = false

    // Menu Items
    lateinit var searchItem: MenuItem
    /**
     * Sort toggle item, hidden on the chapter and verse tabs.
     */
    lateinit var sortItem: MenuItem

    // Procura Livros
    @SuppressLint("DefaultLocale")
    private fun filterBooks(models: List<ItemData>?, query: String): List<ItemData> {
        // Keeps the books whose title contains the query, ignoring case and diacritics on both
        // sides, so "genes" matches "Gênesis"; results keep the order of models. It also scrolls
        // the list back to the top. Any exception, such as a null models list, is swallowed and
        // the list gathered so far is returned.
        val filteredModelList: MutableList<ItemData> = ArrayList()
        try {
            val queryLowerCase = removeAccents(query.lowercase(Locale.getDefault()))
            for (model in models!!) {
                val textLowerCase = removeAccents(model.title.lowercase(Locale.getDefault()))
                if (textLowerCase.contains(queryLowerCase)) {
                    filteredModelList.add(model)
                }
            }
            findViewById<RecyclerView>(ViewIds.recyclerView).scrollToPosition(0)
        } catch (_: Exception) {
        }
        return filteredModelList
    }

    // Adaptive AdView Banner
    private fun computeAdSize(): AdSize {
        // Builds an anchored adaptive banner size for the current orientation from a width in
        // density-independent pixels. The container's own width is used once it has been laid out;
        // before layout it is 0, so the full screen width is used instead. For example, 1080 px at
        // density 2.75 gives 392 dp.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = findViewById<FrameLayout>(ViewIds.adContainer).width.toFloat()
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Sets the unit id and the computed size, then requests a banner. It is called from the layout
     * listener in onCreate, so the container width used for sizing is known, and any failure
     * leaves the container empty.
     */
    private fun loadAd() {
        try {
            adView.adUnitId = getString(R.string.banner_vazios)
            adView.setAdSize(computeAdSize())
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        } catch (_: Exception) {
        }
    }

    // Dialogo perguntando por apostolica caso não tenha comprado
    fun showBuyDialog() {
        // Shown when the Apostolica intro is locked. The positive button opens the subscription
        // screen, and the negative one only closes the dialog.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.apobuydialogtext))
            .setTitle(getString(R.string.apobuydialogtitle))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.nivbuydialogviewprice)) { _, _ ->
                startActivity(Intent(this, SubApostolicaActivity::class.java))
            }
            .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
            .show()
    }

    // Remove Diacritic marks
    fun removeAccents(text: String): String {
        // NFD decomposition splits an accented letter into a base letter plus a combining mark,
        // and the regex then deletes the marks, so "Êxodo" becomes "Exodo". Letters without a
        // decomposition stay unchanged.
        return Regex("[\\p{InCombiningDiacriticalMarks}]").replace(
            Normalizer.normalize(text, Normalizer.Form.NFD),
            "")
    }

    /**
     * Builds the three tabs as plain views inflated from one layout. Each page reads the
     * activity's current fields at the moment it is instantiated.
     */
    inner class LivroPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            // Always three pages: 0 for books, 1 for chapters and 2 for verses.
            return 3
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Pages are the views themselves, as returned by instantiateItem.
            return `object` === view
        }

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> {
                    return getString(R.string.livro)
                }

                1 -> {
                    return getString(R.string.capitulo)
                }

                2 -> {
                    return getString(R.string.versiculo)
                }
            }
            // Positions outside 0 to 2 fall back to the base title.
            return super.getPageTitle(position)
        }

        @SuppressLint("DefaultLocale")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view: View
            // Every page uses the same layout with a list, a FAB and an intro button; the position
            // below decides which parts are shown.
            view = layoutInflater.inflate(
                R.layout.livrolista,
                container, false
            )
            // Re-read on every build, so the FAB toggle below takes effect once the pager is
            // rebuilt.
            gridOn = prefs.getBoolean("gridon", false)

            // FAB toggles between grid and list
            if (gridOn)
                // The icon shows the mode the FAB switches to: a list icon while the grid is on, a
                // grid icon while the list is on.
                view.findViewById<FloatingActionButton>(ViewIds.fab)
                    .setImageResource(R.drawable.ic_view_list_black_24dp)
            else
                view.findViewById<FloatingActionButton>(ViewIds.fab)
                    .setImageResource(R.drawable.ic_grid_on_black_24dp)
            // Flips the stored grid flag, commits it, rebuilds all pages and returns to the book
            // tab; the rebuilt pages pick up the new flag in instantiateItem.
            view.findViewById<ImageButton>(ViewIds.fab).setOnClickListener {
                if (gridOn) {
                    prefsEditor.putBoolean("gridon", false)
                    prefsEditor.commit()
                    findViewById<ViewPager>(ViewIds.viewPager).adapter!!.notifyDataSetChanged()
                    findViewById<ViewPager>(ViewIds.viewPager).currentItem = 0
                } else {
                    prefsEditor.putBoolean("gridon", true)
                    prefsEditor.commit()
                    findViewById<ViewPager>(ViewIds.viewPager).adapter!!.notifyDataSetChanged()
                    findViewById<ViewPager>(ViewIds.viewPager).currentItem = 0
                }
            }
            // Keeps the FAB drawn above the list within its RelativeLayout parent.
            view.findViewById<FloatingActionButton>(ViewIds.fab).bringToFront()

            // Ajusta FAB para modo com AD Container
            if (!noAds) {
                val fab = view.findViewById<FloatingActionButton>(ViewIds.fab)
                val params = fab.layoutParams as RelativeLayout.LayoutParams
                // Lifts the FAB above the banner: the bottom margin is the banner height in pixels
                // plus 67, so a 150 px banner gives 217. The cast requires the FAB's parent to be
                // a RelativeLayout.
                params.setMargins(0, 0, 0, computeAdSize().getHeightInPixels(this@LivroActivity) + 67)
                fab.layoutParams = params
            }
            // The view is added to the container before the position-specific setup and returned
            // at the end as the page key.
            container.addView(view)
            when (position) {
                0 -> run {
                    view.findViewById<FloatingActionButton>(ViewIds.fab).show()
                    // The intro button belongs only on the chapter tab.
                    view.findViewById<Button>(ViewIds.introButton).visibility = View.GONE
                    view.findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
                    view.findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = DefaultItemAnimator()
                    gridOn = prefs.getBoolean("gridon", false)
                    if (!gridOn) {
                        val layoutManager = LinearLayoutManager(context)
                        layoutManager.orientation = LinearLayoutManager.VERTICAL
                        // Position of the saved book in original order. In sorted mode it is
                        // converted to its display position, and indexOf gives -1 if the book is
                        // absent.
                        var currentIndex = AppUtils.bookIndexOf(bookAbbrev)
                        if (sortMode == 1) {
                            currentIndex = bookIndexes.toList().indexOf(currentIndex)
                        }
                        // Starts the list scrolled so the current book sits at the top.
                        layoutManager.scrollToPositionWithOffset(currentIndex, 0)
                        view.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
                        bookList = ArrayList()
                        for (i in bookNames.indices) {
                            // section color override
                            var color = ContextCompat.getColor(context, R.color.biblia_texto)
                            // Outside sorted mode, rows from index 39 on use the icon colour; in
                            // sorted mode every row uses the text colour.
                            if (sortMode != 1 && i >= 39) color =
                                ContextCompat.getColor(context, R.color.icon_colors)
                            val item = ItemData()
                            item.title = bookNames[i]
                            // Progress reads the per-book "readtotal_" counter keyed by the book's
                            // original abbreviation, so it follows the book after sorting.
                            val readTotal = prefs.getInt("readtotal_" + AppUtils.abbrevForIndex(bookIndexes[i]!!), 0)
                            val chaptertotal = AppUtils.chapterTotal(AppUtils.abbrevForIndex(bookIndexes[i]!!))
                            // Integer percent: 3 of 12 chapters gives 300/12 = "25%", and 1 of 3
                            // gives "33%" because the division truncates.
                            item.summary = "${(readTotal * 100/chaptertotal)}%"
                            item.label = "$readTotal/$chaptertotal"
                            // Marks the row of the current book by comparing against the display
                            // position computed above.
                            item.pinned = currentIndex == i
                            // The label defaults to the first two characters of the name with
                            // spaces removed, so "1 Reis" gives "1R"; the name needs at least two
                            // such characters or substring throws. For pt and en versions, the
                            // abbreviation at the original index is used instead.
                            val words = Regex(" ").replace(bookNames[i], "")
                            @Suppress("PrivatePropertyName")
                            var LETTER = words.substring(0, 2)
                            if (AppUtils.checkLingua(versionId, "pt")) {
                                LETTER = bookAbbrevs[bookIndexes[i]!!]
                            }
                            if (AppUtils.checkLingua(versionId, "en")) {
                                LETTER = bookAbbrevs[bookIndexes[i]!!]
                            }
                            item.background = LetterDrawable(LETTER, color)
                            item.description = AppUtils.abbrevForIndex(bookIndexes[i]!!)
                            bookList!!.add(item)
                        }
                        // Book tap: takes the abbreviation from the item's tag, counts that book's
                        // distinct chapters and saves the book with chapter and verse reset to 1.
                        // It then rebuilds the pages and moves to the chapter tab, which draws
                        // chapterCount numbers.
                        adapter = BookListAdapter(
                            bookList
                        ) { item1, _ ->
                            try {
                                bookAbbrev = item1.tag.toString()
                                val cursor = dbHelper.writableDatabase.query(
                                    "bible",
                                    arrayOf("livro", "capitulo", "versiculo", "texto"),
                                    "livro = ? group by capitulo",
                                    arrayOf(bookAbbrev),
                                    null,
                                    null,
                                    null
                                )
                                chapterCount = cursor.count
                                cursor.close()
                                prefsEditor.putString("livro", bookAbbrev)
                                prefsEditor.putInt("cap", 1)
                                prefsEditor.putInt("ver", 1)
                                prefsEditor.commit()
                                findViewById<ViewPager>(ViewIds.viewPager).adapter!!.notifyDataSetChanged()
                                findViewById<ViewPager>(ViewIds.viewPager).currentItem = 1
                            } catch (_: Exception) {
                            }
                        }
                        try {
                            view.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
                        } catch (_: Exception) {
                        }
                    } else {
                        // Grid (filter title, clean)
                        val letters = Array(bookNames.size) { "" }
                        // Same letter rule as the list rows, kept in display order so that a grid
                        // position matches bookIndexes.
                        for (lp in bookNames.indices) {
                            val words = Regex(" ").replace(bookNames[lp], "")
                            @Suppress("PrivatePropertyName")
                            var LETTER = words.substring(0, 2)
                            if (AppUtils.checkLingua(versionId, "pt")) {
                                LETTER = bookAbbrevs[bookIndexes[lp]!!]
                            }
                            if (AppUtils.checkLingua(versionId, "en")) {
                                LETTER = bookAbbrevs[bookIndexes[lp]!!]
                            }
                            letters[lp] = LETTER
                        }
                        val bookAdapter = letters.toList()
                        view.findViewById<RecyclerView>(ViewIds.recyclerView)
                            .layoutManager = GridLayoutManager(context, columns)
                        gridAdapter = BookListAdapter2(bookAdapter, themeMode)
                        { _, position1 ->
                            try {
                                // A grid tap maps the display position through bookIndexes to the
                                // original abbreviation; the rest matches the list tap.
                                bookAbbrev = AppUtils.abbrevForIndex(bookIndexes[position1]!!)
                                val cursor = dbHelper.writableDatabase.query(
                                    "bible",
                                    arrayOf("livro", "capitulo", "versiculo", "texto"),
                                    "livro = ? group by capitulo",
                                    arrayOf(bookAbbrev),
                                    null,
                                    null,
                                    null
                                )
                                chapterCount = cursor.count
                                cursor.close()
                                prefsEditor.putString("livro", bookAbbrev)
                                prefsEditor.putInt("cap", 1)
                                prefsEditor.putInt("ver", 1)
                                prefsEditor.commit()
                                findViewById<ViewPager>(ViewIds.viewPager).adapter!!.notifyDataSetChanged()
                                findViewById<ViewPager>(ViewIds.viewPager).currentItem = 1
                            } catch (_: Exception) {
                            }
                        }
                        try {
                            view.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = gridAdapter
                        } catch (_: Exception) {
                        }
                    }
                }
                1 -> {
                    try {
                        // Chapter Numbers displayed
                        view.findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
                        view.findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = DefaultItemAnimator()
                        view.findViewById<FloatingActionButton>(ViewIds.fab).hide()
                        // The intro button target depends on the version. Apostolica checks the
                        // book and the purchase flag and otherwise offers the purchase dialog,
                        // msgpt opens the message intro, and any other version opens the general
                        // intro; each receives the current book.
                        if (AppUtils.checkLingua(
                                versionId,
                                "apostolica"
                            )
                        ) {
                            view.findViewById<Button>(ViewIds.introButton).visibility =
                                View.VISIBLE
                            view.findViewById<Button>(ViewIds.introButton).setOnClickListener {
                                val compraUnlock =
                                    prefs.getBoolean("compra_apostolica", false)
                                if (AppUtils.canOpenApostolica(bookAbbrev, compraUnlock)) {
                                    val intent = Intent(
                                        this@LivroActivity,
                                        IntroCapituloAPOActivity::class.java
                                    )
                                    intent.putExtra("livro", bookAbbrev)
                                    startActivity(intent)
                                } else {
                                    showBuyDialog()
                                }
                            }
                        } else if (AppUtils.checkLingua(
                                versionId,
                                "msgpt"
                            )
                        ) {
                            view.findViewById<Button>(ViewIds.introButton).visibility =
                                View.VISIBLE
                            view.findViewById<Button>(ViewIds.introButton).setOnClickListener {
                                val intent = Intent(
                                    this@LivroActivity,
                                    IntroducaoMsgActivity::class.java
                                )
                                intent.putExtra("livro", bookAbbrev)
                                startActivity(intent)
                            }
                        } else {
                            view.findViewById<Button>(ViewIds.introButton).visibility =
                                View.VISIBLE
                            view.findViewById<Button>(ViewIds.introButton).setOnClickListener {
                                val intent = Intent(
                                    this@LivroActivity,
                                    IntroducaoGeralActivity::class.java
                                )
                                intent.putExtra("livro", bookAbbrev)
                                startActivity(intent)
                            }
                        }
                        // Theme modes 1 and 15 get white button text, and all others get black.
                        if (themeMode == 1 || themeMode == 15)
                            view.findViewById<Button>(ViewIds.introButton).setTextColor(
                                Color.WHITE
                            )
                        else
                            view.findViewById<Button>(ViewIds.introButton).setTextColor(
                                Color.BLACK
                            )
                        view.findViewById<Button>(ViewIds.introButton).isAllCaps = false
                        view.findViewById<RecyclerView>(ViewIds.recyclerView)
                            .layoutManager = GridLayoutManager(context, columns)
                        // One number per chapter, 1 to chapterCount, for the current book.
                        numberAdapter = VerseNumberAdapter(
                            chapterCount, themeMode, true, context,
                            bookAbbrev
                        ) { _, position12 ->
                            val internaldb =
                                dbHelper.writableDatabase
                            // Grid positions are 0-based, chapters 1-based.
                            chapter = position12 + 1
                            // Counts the distinct verses of the chosen chapter, so the verse tab
                            // rebuilt next shows the right count.
                            val cursor = internaldb.query(
                                "bible",
                                arrayOf("livro", "capitulo", "versiculo", "texto"),
                                "livro = ? and capitulo = ? group by versiculo",
                                arrayOf(bookAbbrev, chapter.toString()),
                                null,
                                null,
                                null
                            )
                            verseCount = cursor.count
                            cursor.close()
                            // Saves the chapter with the verse reset to 1, then rebuilds the pages
                            // and moves to the verse tab.
                            prefsEditor.putInt("cap", chapter)
                            prefsEditor.putInt("ver", 1)
                            prefsEditor.commit()
                            findViewById<ViewPager>(ViewIds.viewPager).adapter!!.notifyDataSetChanged()
                            findViewById<ViewPager>(ViewIds.viewPager).currentItem = 2
                        }
                        view.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = numberAdapter
                    } catch (_: Exception) {
                    }
                }

                2 -> {
                    try {
                        // Verse Numbers Displayed
                        view.findViewById<RecyclerView>(ViewIds.recyclerView).setHasFixedSize(true)
                        view.findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = DefaultItemAnimator()
                        view.findViewById<FloatingActionButton>(ViewIds.fab).hide()
                        view.findViewById<Button>(ViewIds.introButton).visibility = View.GONE
                        view.findViewById<RecyclerView>(ViewIds.recyclerView)
                            .layoutManager =
                            GridLayoutManager(this@LivroActivity, columns)
                        // Draws verseCount numbers for the selected chapter.
                        numberAdapter = VerseNumberAdapter(
                            verseCount, themeMode,
                            false, context, ""
                        ) { _, position12 ->
                            try {
                                val v = prefs
                                val bundle = Bundle()
                                // The logged item id joins book, chapter and the verse field as it
                                // stands before this tap updates it, in the form
                                // book_chapter_verse.
                                bundle.putString("item_id", bookAbbrev + "_" + chapter + "_" + version)
                                bundle.putString("versionsid", versionId)
                                analytics.logEvent("verses", bundle)
                                // Converts the tapped position to a 1-based verse and saves it, so
                                // the reading screen opens there.
                                version = position12 + 1
                                prefsEditor.putInt("ver", version)
                                prefsEditor.commit()
                                // Menu style from "escolheumenu", default 1: a value of 1 opens
                                // the drawer reader, and any other value opens the plain one.
                                val escolheumenu = v.getInt("escolheumenu", 1)

                                var i2 = Intent(
                                    this@LivroActivity,
                                    YourAppMainActivity::class.java
                                )
                                if (escolheumenu == 1) {
                                    i2 = Intent(
                                        this@LivroActivity,
                                        YourAppMainActivityDrawer::class.java
                                    )
                                }
                                startActivity(i2)
                            } catch (_: Exception) {
                            }
                        }
                        view.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = numberAdapter
                    } catch (_: Exception) {
                    }
                }
            }
            return view
        }

        override fun getItemPosition(`object`: Any): Int {
            // Returning POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate
            // all live pages. This is how the tabs pick up new counts and the grid flag.
            return POSITION_NONE
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the page view that instantiateItem added.
            container.removeView(`object` as View)
        }
    }

    @SuppressLint("ApplySharedPref")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        BackupManager(context)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs.edit()
        // Restores the last book, chapter and verse; the first two seed the count queries below.
        bookAbbrev = prefs.getString("livro", "01O")
        chapter = prefs.getInt("cap", 1)
        version = prefs.getInt("ver", 1)
        // The default version comes from the versaob string resource.
        versionId = prefs.getString("versaob", getString(R.string.versaob))
        bookNames = AppUtils.langlivros(versionId, context)
        // Filled below with either the identity order or the sorted permutation.
        bookIndexes = arrayOfNulls(bookNames.size)
        sortMode = prefs.getInt("sort", 0)
        themeMode = prefs.getInt("modo", 0)
        val tabCapo = prefs.getInt("tabcapo", 0)
        noAds = prefs.getBoolean("compra_noads", false)
        gridOn = prefs.getBoolean("gridon", false)

        // English or Portuguese
        @Suppress("PrivatePropertyName")
        var BOOK_ABBREVS = resources.getStringArray(R.array.ablivros_en)
        // Abbreviations are English unless the version is Portuguese.
        if (AppUtils.checkLingua(versionId, "pt")) BOOK_ABBREVS =
            resources.getStringArray(R.array.ablivros_pt)
        bookAbbrevs = BOOK_ABBREVS


        // register current fragment in Preferences
        val e = prefs.getInt("tfragment_size", 0)
        prefsEditor.putString("tfragment_$e", LivroActivity::class.java.simpleName)
        prefsEditor.putInt("tfragment_size", +1 + e)
        prefsEditor.commit()

        // The theme must be set before setContentView so the inflated views use it; mode 0 keeps
        // the default theme.
        if (themeMode >= 1)
            setTheme(AppUtils.themeFor(themeMode, true))
        setContentView(R.layout.fragmentlivro_main)

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this)

        // Book Sort
        if (sortMode == 1) {
            // gera um novo array (copy) para ordenar,
            // mas mantendo uma lista do indices (pra poder pegar as abrevs e comparar certinho)
            val sorted = Array(bookNames.size) { "" }
            for (i in bookNames.indices) {
                // remove accents to get right order
                sorted[i] = Normalizer.normalize(bookNames[i], Normalizer.Form.NFD)
                // Sort keys drop non-ASCII characters after NFD, so accents don't affect order:
                // "Êxodo" sorts as "Exodo".
                sorted[i] = sorted[i].replace("[^\\p{ASCII}]".toRegex(), "")
            }
            // Sort indexes by the accent-free names
            val indexSorter = BookIndexSorter(sorted)
            // Arrays.sort reorders the index array using the sorter as its comparator over the
            // accent-free names.
            val indexCopy = indexSorter.indexes()
            Arrays.sort(indexCopy, indexSorter)
            // reorder (da um jeito que tenho acesso ao array de nomes de abreviacao q esta associado)
            val temp = Array(bookNames.size) { "" }
            for (i in temp.indices) {
                // Display name i is the original name at indexCopy[i], which keeps bookNames and
                // bookIndexes aligned.
                temp[i] = bookNames[indexCopy[i]]
            }
            bookNames = temp
            bookIndexes = indexCopy
        } else {
            // identity order
            for (i in bookNames.indices) {
                bookIndexes[i] = i
            }
        }

        // ViewPager
        findViewById<ViewPager>(ViewIds.viewPager).adapter = LivroPagerAdapter()
        // The tabs take their titles from getPageTitle and follow the pager set just above.
        findViewById<SlidingTabLayout>(ViewIds.slidingTabs).setFittingChildren(true)
        findViewById<SlidingTabLayout>(ViewIds.slidingTabs).setTabType(SlidingTabLayout.TabType.TEXT)
        if (themeMode != 1 && themeMode != 15)
            findViewById<SlidingTabLayout>(ViewIds.slidingTabs).setTitleColor(
                R.color.black
            )
        val color = AppUtils.themeColor(this, R.attr.colorAccent)
        findViewById<SlidingTabLayout>(ViewIds.slidingTabs).setSelectedIndicatorColors(color)
        findViewById<SlidingTabLayout>(ViewIds.slidingTabs).setViewPager(findViewById<ViewPager>(ViewIds.viewPager))
        findViewById<SlidingTabLayout>(ViewIds.slidingTabs).setOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Called on every scroll step. Rebuilding the menu reapplies the tab-based
                // visibility in onCreateOptionsMenu.
                invalidateOptionsMenu()
            }

            override fun onPageSelected(position: Int) {
                // Keyboard dismiss when changing tabs
                try {
                    // Hides any keyboard left open by the search view when the tab changes.
                    val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(
                        (currentFocus!!.windowToken), 0
                    )
                    // Search and sort apply only to the book tab. On that tab, search appears only
                    // in list mode, and sort keeps its current visibility.
                    if (position > 0) {
                        searchItem.isVisible = false
                        sortItem.isVisible = false
                    } else
                        searchItem.isVisible = !gridOn
                } catch (_: Exception) {
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // nothing required
            }
        })
        // Column width steps with screen width in pixels: under 720 uses 80, 720 to 1023 uses 120,
        // and 1024 and up uses 228. For example, 1080 / 228 gives 4 columns, 800 / 120 gives 6 and
        // 480 / 80 gives 6.
        val width = windowManager.defaultDisplay.width
        var columnWidth = 80
        if (width >= 720) {
            columnWidth = 120
            if (width >= 1024) {
                columnWidth = 228
            }
        }
        columns = width / columnWidth
        // The helper must exist before any page is built, since every tap handler queries it.
        dbHelper = BibleDatabaseHelper(context)
        try {
            // A copy failure becomes an Error that is not caught here, so it propagates out of
            // onCreate.
            dbHelper.createDataBase()
        } catch (_: IOException) {
            throw Error("Unable to create database")
        }
        try {
            // SQLException is rethrown unchanged.
            dbHelper.openDataBase()
        } catch (sqle: SQLException) {
            throw sqle
        }
        try {
            val db = dbHelper.writableDatabase
            // QUERY livro
            var cursor = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? group by capitulo", arrayOf(bookAbbrev), null, null, null)
            chapterCount = cursor.count
            cursor.close()

            // QUERY cap
            cursor = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                    "livro = ? and capitulo = ? group by versiculo",
                    arrayOf(bookAbbrev, chapter.toString()), null, null, null)
            // Grouping by verse within the saved chapter gives the verse count in the same way.
            verseCount = cursor.count
            cursor.close()
        } catch (_: Exception) {
        }
        val intent = intent
        val predecessorActivity = intent.getStringExtra("tabcap")
        // A "tabcap" extra equal to "tabcap" opens the chapter tab directly.
        if (predecessorActivity != null && predecessorActivity.contentEquals("tabcap")) {
            // abrir na tab(aba) de capitulos
            findViewById<ViewPager>(ViewIds.viewPager).currentItem = 1
        }
        // Also open on Capitulos
        if (tabCapo == 1) {
            // change view to Capitulos tab
            findViewById<ViewPager>(ViewIds.viewPager).currentItem = 1
            // reset
            prefsEditor.putInt("tabcapo", 0)
            // Reset so the saved flag opens the chapter tab only once.
            prefsEditor.commit()
        }

        findViewById<ViewPager>(ViewIds.viewPager).offscreenPageLimit = 0

        // Ads Container resource
        if (!noAds) {
            // The banner is created only when the no-ads purchase is absent.
            adView = AdView(this)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // The container turns black only once an ad has loaded.
                    findViewById<FrameLayout>(ViewIds.adContainer).setBackgroundColor(Color.BLACK)
                }
            }
            findViewById<FrameLayout>(ViewIds.adContainer).addView(adView)
            // Global layout fires on every layout pass. The adLoaded flag limits loading to the
            // first pass, when the container already has a width for computeAdSize.
            findViewById<FrameLayout>(ViewIds.adContainer).viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
                if (!adLoaded) {
                    adLoaded = true
                    loadAd()
                }
            })
        }

    } // onCreate

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Cleared first because invalidateOptionsMenu runs on every page scroll, and each call
        // re-inflates the menu.
        menu.clear()
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_history_book, menu)
        try {

            // White icons
            if (AppUtils.lightTema(themeMode)) {
                // When lightTema holds for the theme, each icon is mutated before being tinted
                // white, so the tint applies only to this menu's copy of the drawable.
                val menuSize = menu.size()
                if (menuSize > 0) {
                    for (i in 0 until menuSize) {
                        val drawable = menu.getItem(i).icon
                        if (drawable != null) {
                            drawable.mutate()
                            drawable.setColorFilter(
                                ContextCompat.getColor(this, R.color.white),
                                PorterDuff.Mode.SRC_ATOP
                            )
                        }
                    }
                }
            }

            searchItem = menu.findItem(R.id.action_search)
            sortItem = menu.findItem(R.id.sort)

            // Pesquisa
            val mSearchView = MenuItemCompat.getActionView(searchItem) as SearchView
            // Query changes are routed to onQueryTextChange in this activity.
            mSearchView.setOnQueryTextListener(this)
            MenuItemCompat.setOnActionExpandListener(
                searchItem,
                object : MenuItemCompat.OnActionExpandListener {
                    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                        return true // Return true to expand action view
                    }

                    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                        // Collapsing the search restores the full book list.
                        adapter.replaceBooks(bookList)
                        return true // Return true to collapse action view
                    }
                })
            // Same visibility rule as onPageSelected, reapplied each time the menu is rebuilt.
            val position = findViewById<ViewPager>(ViewIds.viewPager).currentItem
            if (position > 0) {
                searchItem.isVisible = false
                sortItem.isVisible = false
            } else
                searchItem.isVisible = !gridOn
        } catch (_: Exception) {
        }
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Here is where we are going to implement our filter logic
        val filteredModelList = filterBooks(bookList, newText)
        // An empty query leaves the adapter as it is; the full list comes back when the search
        // collapses.
        if (newText.length >= 1) {
            adapter.replaceBooks(filteredModelList)
        }
        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submit handling to the SearchView.
        return false
    }

    @SuppressLint("ApplySharedPref")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.history_book -> {
                val intent = Intent(this, HistoryActivity::class.java)
                startActivity(intent)
                true
            }
            R.id.sort -> {
                // Toggles the stored sort between 0 and 1, then finishes and restarts with the
                // same intent, so onCreate rebuilds names and indexes in the new order.
                sortMode = prefs.getInt("sort", 0)
                if (sortMode == 0) {
                    prefsEditor.putInt("sort", 1)
                    prefsEditor.commit()
                    sortMode = 1
                } else {
                    prefsEditor.putInt("sort", 0)
                    prefsEditor.commit()
                    sortMode = 0
                }
                finish()
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // adView exists only when ads are shown, which is why each lifecycle method checks
        // isInitialized.
        if (::adView.isInitialized) adView.destroy()
    }

    public override fun onPause() {
        super.onPause()
        if (::adView.isInitialized) adView.pause()
    }

    public override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) adView.resume()
    }
}
