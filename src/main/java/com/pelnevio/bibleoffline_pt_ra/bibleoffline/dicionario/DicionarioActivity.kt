/*
 * Shows a searchable list of dictionary terms, each paired with a chapter and verse parsed from
 * its description. For a Portuguese bibleVersion, onCreate reads the entries from the dicionariopt
 * string array. Otherwise loadEntries reads the dicionario table through DatabaseHelper: at once
 * when checkDatabase() is true, or after DownloadTask has saved a file to filesDirPath. Both paths
 * fill the same parallel arrays, which buildNoteList turns into notesInfo plus the letters and
 * lettersIndex tables used by the letter dialog, NoteScrollListener and search. A banner ad loads
 * once after the banner frame is laid out, unless the no-ads preference is true.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import views.ViewIds

import app.bible.ui.AppUtils
import app.bible.ui.DictionaryResultAdapter
import app.model.CardItem2

import database.DatabaseHelper

import com.pelnevio.bibleoffline_ko.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.Locale

class DicionarioActivity : AppCompatActivity(), SearchView.OnQueryTextListener {



	/**
	 * Both come from the private "Options" preferences in onCreate; editor is written only by
	 * saveBookSelection, which commits synchronously.
	 */
	private var prefs: SharedPreferences? = null
	private var editor: SharedPreferences.Editor? = null
	/**
	 * Theme mode from the "modo" preference: values of 1 or more switch the theme before the
	 * layout is set, and onCreateOptionsMenu uses it to decide on white icon tinting.
	 */
	private var mode: Int = 0
	private var itemCount: Int = 0
	/**
	 * Null until onCreate; ads are set up only when this is exactly false, so a true
	 * "compra_noads" value skips the banner.
	 */
	private var noAds: Boolean? = null
	/**
	 * Bible version from the "versaob" preference, defaulting to the R.string.versaob resource;
	 * AppUtils.isPortuguese on it picks the string-array source over the database.
	 */
	var bibleVersion:String?= null
		private set

	private lateinit var alphabet: Array<String>
	/**
	 * resultTitles, resultTexts, books, caps and verseNumbers are parallel arrays sized itemCount,
	 * so index i in each describes the same entry; they are reallocated on every load and read by
	 * buildNoteList.
	 */
	private lateinit var resultTitles: Array<String?>
	private lateinit var resultTexts: Array<String?>

	var dbHelper: DatabaseHelper? = null
	private var cursor: Cursor? = null

	lateinit var caps:Array<Int?>
	lateinit var verseNumbers:Array<Int?>
	lateinit var books:Array<String?>

	private var progressDialog: ProgressDialog? = null
	/**
	 * Local path under filesDir where DownloadTask writes the downloaded file; it uses the same
	 * file name as imageUrl.
	 */
	var filesDirPath =""
		private set
	/**
	 * Overwritten in onCreate with AppUtils.getBaseUrl() plus "/dicionario/" and the
	 * language-specific file name, before DownloadTask can read it.
	 */
	private var imageUrl = "https://files.example/dicionario/libplayservices.jpg"

	/**
	 * Accessors that let the inner DownloadTask, the menu listeners and NoteScrollListener reach
	 * the activity's private state through an explicit activity argument.
	 */
	companion object{

		fun getAdapter(activity: DicionarioActivity): DictionaryResultAdapter? {
			return activity.adapter
		}

		fun getNotesInfo(activity: DicionarioActivity): ArrayList<CardItem2> {
			return activity.notesInfo
		}

		fun getProgressDialog(activity: DicionarioActivity): ProgressDialog? {
			return activity.progressDialog
		}

		fun loadLetter(activity: DicionarioActivity, context: Context, i: Int) {
			activity.loadEntries(context,i)
		}

		fun setProgressDialog(activity: DicionarioActivity, dialog: ProgressDialog) {
			activity.progressDialog = dialog
		}

		/**
		 * Saves the entry whose index equals the clicked view's id to the livro, cap and ver
		 * preferences, so view ids must be valid indexes into books, caps and verseNumbers. For
		 * book "41N" with chapter 78 the pair is rewritten to chapter 5, verse 15 before saving; a
		 * null chapter or verse saves as 1.
		 */
		private fun saveBookSelection(activity: DicionarioActivity, view: View) {
			val id = view.id
			val book = activity.books[id]!!
			if (book.contentEquals("41N")) {
				if (activity.caps[id] == 78) {
					activity.caps[id] = 5
					activity.verseNumbers[id] = 15
				}
			}
			activity.editor!!.putString("livro", activity.books[id])
			activity.editor!!.putInt("cap", activity.caps[id] ?: 1)
			activity.editor!!.putInt("ver", activity.verseNumbers[id] ?: 1)
			activity.editor!!.commit()
		}

		private fun onDialogCancel(di: DialogInterface, i: Int) {
			di.dismiss()
		}

		/**
		 * i is the row picked in the letter dialog; lettersIndex[i] is the first list position
		 * with that prefix, and offset 0 puts it at the top. Example: letters [Ab, Ac] with
		 * lettersIndex [0, 2] and a tap on Ac scrolls to position 2.
		 */
		private fun scrollToLetter(activity: DicionarioActivity, di: DialogInterface, i: Int) {
			val manager = activity.findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).layoutManager as LinearLayoutManager
			val position = activity.lettersIndex[i]
			manager.scrollToPositionWithOffset(position, 0)
		}

		/**
		 * The global-layout listener fires on every layout pass, so adLoaded makes this request
		 * the ad only once; waiting for layout lets getAdSize read the banner frame's real width.
		 */
		private fun loadAdOnLayout(activity: DicionarioActivity) {
			if (!activity.adLoaded) {
				activity.adLoaded = true
				activity.loadAd() // This will load the ad AFTER the layout is drawn
			}
		}

		private fun onFabClick(activity: DicionarioActivity, view: View) {
			activity.showLetterDialog()
		}

	}

	/**
	 * Rebuilt on each load from buildNoteList; search replaces its items, and collapsing the
	 * search view restores notesInfo.
	 */
	private var adapter: DictionaryResultAdapter? = null

	private lateinit var notesInfo:ArrayList<CardItem2>
	/**
	 * letters holds each distinct leading prefix in list order and lettersIndex the position where
	 * it first appears, index for index; buildNoteList appends to both, so they must exist before
	 * it runs.
	 */
	private lateinit var letters:ArrayList<String>
	private lateinit var lettersIndex:ArrayList<Int>

	private var adView: AdView? = null
	private var adLoaded = false

	/**
	 * Lists the prefixes from letters in a dialog; a pick scrolls the list through scrollToLetter,
	 * and Cancel only dismisses.
	 */
	private fun showLetterDialog() {
		var builder = AlertDialog.Builder(this)
		val items = letters
		val adapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items)
		builder.setNegativeButton(getString(android.R.string.cancel)) { di, i ->
			onDialogCancel(
				di,
				i
			)
		}
		builder.setAdapter(adapter) { di, i ->
			scrollToLetter(this, di, i)
		}
		builder.show()
	}


	/**
	 * Copies each parallel-array entry into a CardItem2, using books[i] as both verses and livro
	 * and 0 for a missing chapter or verse. Each title must be non-null and non-blank, because the
	 * !! and substring calls below would otherwise throw.
	 */
	private fun buildNoteList():List<CardItem2>{

		notesInfo = ArrayList()
		var lastLetter = ""
		for(i in 0 until resultTitles.size) {
			val item = CardItem2()
			item.verses = books[i]
			item.title = resultTitles[i]
			item.subtitle = resultTexts[i]
			item.cap = caps[i]?:0
			item.ver = verseNumbers[i]?:0
			item.livro = books[i]
			// nota is the first two characters of the trimmed title, or its only character when
			// the title has one: "Abraão" gives "Ab", "Ó" gives "Ó".
			var atual = resultTitles[i]?.trim()?.substring(0,1)
			if(resultTitles[i]?.trim()?.length!! > 1)
				atual = resultTitles[i]?.trim()?.substring(0,2)
			item.nota = atual.toString()

			// Remember the position where each new initial starts
			if(!item.nota.contentEquals(lastLetter)) {
				// A prefix is recorded only when it differs from the previous entry's: titles
				// Abel, Abraão, Acaz give letters [Ab, Ac] and lettersIndex [0, 2]. This relies on
				// entries with the same prefix being adjacent.
				letters.add(item.nota)
				lettersIndex.add(i)
				lastLetter = item.nota
			}
			notesInfo.add(item)
		}
		return notesInfo

	}


	/**
	 * Returns the items whose nota or title contains the query, ignoring case under the default
	 * locale. It scans the whole list it is given, and an empty query matches every item.
	 */
	private fun filterNotes(list: List<CardItem2>, query: String): List<CardItem2> {
		// Lowercase for case-insensitive search
		val lowerQuery = query.lowercase(Locale.getDefault())
		val filteredList = mutableListOf<CardItem2>()

		for (item in list) {
			val lowerNota = item.nota.lowercase(Locale.getDefault())
			val lowerTitle = item.title.lowercase(Locale.getDefault())

			// Check if the search query exists in 'nota' or 'title'
			if (lowerNota.contains(lowerQuery) || lowerTitle.contains(lowerQuery)) {
				filteredList.add(item)
			}
		}

		return filteredList
	}


	/**
	 * Takes the banner frame's width in pixels, falling back to the screen width while the frame
	 * has no width yet. It converts that width to dp for an anchored adaptive banner in the
	 * current orientation.
	 */
	private fun getAdSize(): AdSize {
		val display : Display = windowManager.defaultDisplay
		val outMetrics = DisplayMetrics()
		display.getMetrics(outMetrics)

		val density = outMetrics.density


		var adWidthPixels = findViewById<FrameLayout>(ViewIds.FLBANNER).width.toFloat()
		// If the ad hasn't been laid out, default to the full screen width.
		if (adWidthPixels == 0f) {
			adWidthPixels = outMetrics.widthPixels.toFloat()
		}
		// Example: 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
		val adWidth = (adWidthPixels / density).toInt()

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
			this, adWidth
		)
	}


	/**
	 * Requires adView to exist, so it runs only from loadAdOnLayout, whose listener is registered
	 * only when ads are enabled.
	 */
	private fun loadAd() {
		adView!!.adUnitId = getString(R.string.banner_dicionariobiblico)
		adView!!.adSize = getAdSize()

		// Start loading the ad in the background.
		val adRequest : AdRequest = AdRequest.Builder().build()
		adView!!.loadAd(adRequest)

	}


	/**
	 * Reloads the entries from the dicionario table, terms ascending, into the parallel arrays and
	 * shows them. posicao only selects the letter in the log line and must be at least 1. Any
	 * Exception, including one from a null dbHelper, is swallowed, and the progress bar is then
	 * not hidden.
	 */
	private fun loadEntries( contexto: Context, posicao:Int) {
		try {

			alphabet = resources.getStringArray(R.array.alfa_arrays)

			// With a Portuguese version no query runs and cursor keeps its earlier value, null if
			// none was set, which leaves the list empty.
			if(!AppUtils.isPortuguese(bibleVersion)) {
				val db = dbHelper!!.writableDatabase
				cursor = db.query(
					"dicionario",
					arrayOf("termo", "descricao"),
					null,
					null,
					null,
					null,
					"termo ASC"
				)
			}
			Log.v("dicionario","termo like '"+alphabet[posicao - 1] + "%'")

			// A null cursor counts as no entries, so the arrays below are created empty.
			itemCount = cursor?.count?:0

			resultTitles = arrayOfNulls(itemCount)
			resultTexts = arrayOfNulls(itemCount)
			books = arrayOfNulls(itemCount)
			caps = arrayOfNulls(itemCount)
			verseNumbers = arrayOfNulls(itemCount)

			if(itemCount > 0) {
				for (i in 0 until itemCount) {


					// termo is column 0 and descricao column 1, matching the query's column order;
					// books[i] gets the normalized description.
					cursor?.moveToPosition(i)

					books[i] = AppUtils.normalize(cursor?.getString(1))


					val descricao = cursor?.getString(1)!!

					// The description is split at every colon: "Gn 12:3" gives ["Gn 12", "3"].
					// Without a colon, both chapter and verse stay 1.
					val parts = descricao.split(":")

					caps[i] = 1
					verseNumbers[i] = 1


					if(parts.size >= 2){
						try {
							// The chapter is the last two characters before the first colon, with
							// ; space , ) . removed: "Gn 12" gives 12, and "Jo 3" gives " 3" and
							// then 3. Only NumberFormatException falls back to 1; a first part
							// shorter than two characters makes substring throw, which this catch
							// does not take.
							caps[i] = parts[0].substring(parts[0].length - 2, parts[0].length)
								.replace(";", "").replace(" ", "").replace(",", "")
								.replace(")", "").replace(".", "").toInt()
						}catch (e:NumberFormatException){
							caps[i] = 1
							Log.v("dicionario 1", e.localizedMessage)
						}


						// The verse comes from the first one, two or three characters after the
						// colon, depending on that part's length, with the same characters
						// removed. "3" gives 3, "16" gives 16 and "16, 17" gives "16," and then
						// 16, while "4-6" fails to parse and falls back to 1. An empty part throws
						// from substring.
						if(parts[1].length <= 1){
							try {
								verseNumbers[i] = parts[1].substring(0, 1)
									.replace(";", "").replace(" ", "").replace(",", "")
									.replace(")", "").replace(".", "").toInt()
							}catch (e:NumberFormatException){
								verseNumbers[i] = 1
								Log.v("dicionario 2", e.localizedMessage)
							}
						}else if(parts[1].length == 2){
							try {
								verseNumbers[i] = parts[1].substring(0, 2)
									.replace(";", "").replace(" ", "").replace(",", "")
									.replace(")", "").replace(".", "").toInt()
							}catch (e:NumberFormatException){
								verseNumbers[i] = 1
								Log.v("dicionario 3", e.localizedMessage)
							}
						}else{
							try {
								verseNumbers[i] = parts[1].substring(0, 3)
									.replace(";", "").replace(" ", "").replace(",", "")
									.replace(")", "").replace(".", "").toInt()
							}catch (e:NumberFormatException){
								verseNumbers[i] = 1
								Log.v("dicionario 4", e.localizedMessage)
							}
						}
					}


					resultTitles[i] = cursor?.getString(0)
					resultTexts[i] = cursor?.getString(1)

				}
			}


			// letters and lettersIndex must already exist here, which onCreate ensures before
			// either load path runs.
			adapter =
				DictionaryResultAdapter(buildNoteList(), applicationContext)
			findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).adapter = adapter
			findViewById<ProgressBar>(ViewIds.PROGRESS_BAR).visibility = View.GONE


		} catch (e:Exception){
		}

	}


	/**
	 * Reads the preferences and applies the theme, then sets up the list. It fills the list from
	 * the string array or the database, and finally adds the banner, the title and the letter
	 * button.
	 */
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val bm = BackupManager(this)
		prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
		editor = prefs?.edit()
		noAds = prefs?.getBoolean("compra_noads", false)

		mode = prefs?.getInt("modo", 0)!!
		bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))

		// setTheme must run before setContentView so the inflated views pick up the theme.
		if (mode >= 1) {
			setTheme(AppUtils.themeFor(mode,true))
		}

		setContentView(R.layout.activity_temas_main)
		Log.v("dicionario","Entrei 1")

		var resource =if(AppUtils.isPortuguese(bibleVersion))
			("libplayservicesPT.jpg")
		else
			("libplayservices.jpg")

		// imageUrl and filesDirPath share the file name, chosen by language.
		imageUrl = AppUtils.getBaseUrl()+"/dicionario/"+resource
		filesDirPath = filesDir.toString() + "/"+ resource

		// Created before either load path, because buildNoteList appends to them.
		letters = ArrayList()
		lettersIndex  = ArrayList()


		findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).setHasFixedSize(true)
		val manager = LinearLayoutManager(this)
		manager.orientation = RecyclerView.VERTICAL
		findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).layoutManager = manager
		findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).addOnScrollListener(
			NoteScrollListener(
				manager,
				this
			)
		)


		Log.v("dicionario","Entrei 2")

		if (AppUtils.isPortuguese(bibleVersion)) {

			// Each array element is "term|description": fields[0] becomes the title, and fields[1]
			// the text and the source of the chapter and verse. A line without "|" throws at
			// fields[1].
			val alpha = resources.getStringArray(R.array.dicionariopt)

			itemCount = alpha.size

			resultTitles = arrayOfNulls(itemCount)
			resultTexts = arrayOfNulls(itemCount)
			books = arrayOfNulls(itemCount)
			caps = arrayOfNulls(itemCount)
			verseNumbers = arrayOfNulls(itemCount)



			if(itemCount > 0) {
				for(i in 0 until itemCount) {

					val linha = alpha[i]

					val fields = linha.split("|")

					books[i] = AppUtils.normalize(fields[1])


					val descricao = fields[1]

					val parts = descricao.split(":")

					caps[i] = 1
					verseNumbers[i] = 1


					// Same chapter and verse parsing as in loadEntries, with the same fallbacks
					// and the same uncaught substring cases.
					if(parts.size >= 2){
						try {
							caps[i] = parts[0].substring(parts[0].length - 2, parts[0].length)
								.replace(";", "").replace(" ", "").replace(",", "")
								.replace(")", "").replace(".", "").toInt()
						} catch (e: NumberFormatException){
							caps[i] = 1
							Log.v("dicionario 1", e.localizedMessage)
						}


						if(parts[1].length <= 1){
							try {
								verseNumbers[i] = parts[1].substring(0, 1)
									.replace(";", "").replace(" ", "").replace(",", "")
									.replace(")", "").replace(".", "").toInt()
							}catch (e:NumberFormatException){
								verseNumbers[i] = 1
								Log.v("dicionario 2", e.localizedMessage)
							}
						}else if(parts[1].length == 2){
							try {
								verseNumbers[i] = parts[1].substring(0, 2)
									.replace(";", "").replace(" ", "").replace(",", "")
									.replace(")", "").replace(".", "").toInt()
							}catch (e:NumberFormatException){
								verseNumbers[i] = 1
								Log.v("dicionario 3", e.localizedMessage)
							}
						}else{
							try {
								verseNumbers[i] = parts[1].substring(0, 3)
									.replace(";", "").replace(" ", "").replace(",", "")
									.replace(")", "").replace(".", "").toInt()
							}catch (e:NumberFormatException){
								verseNumbers[i] = 1
								Log.v("dicionario 4", e.localizedMessage)
							}
						}
					}

					resultTitles[i] = fields[0]
					resultTexts[i] = fields[1]

				}
			}


			adapter =
				DictionaryResultAdapter(buildNoteList(), applicationContext)
			findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).adapter = adapter
			findViewById<ProgressBar>(ViewIds.PROGRESS_BAR).visibility = View.GONE


		}else {


			// Database path. When checkDatabase() is true, the database is created, opened and
			// listed immediately; otherwise DownloadTask fetches imageUrl first. A create failure
			// becomes an Error and an open failure is rethrown, so either one ends onCreate.
			dbHelper = DatabaseHelper(this)
			if (dbHelper!!.checkDatabase()) {
				try {
					dbHelper!!.createDatabase()
				} catch (ioe: IOException) {
					throw Error("Unable to create database")
				}
				try {
					dbHelper!!.openDatabase()
				} catch (sqle: SQLException) {
					throw sqle
				}


				loadEntries(this, 1)

			} else {

				DownloadTask().execute(imageUrl)

			}
		}

		// Only an explicit false shows ads. The AdView is added now, but its request waits for
		// layout so the size can use the frame's width; once an ad loads, the frame turns black.
		if(noAds == false) {

			adView = AdView(this)
			adView!!.adListener = object : AdListener() {
				override fun onAdLoaded() {
					findViewById<FrameLayout>(ViewIds.FLBANNER).setBackgroundColor(Color.BLACK);
				}
			}


			findViewById<FrameLayout>(ViewIds.FLBANNER).addView(adView)


			// Load the ad once the banner container has been laid out
			findViewById<FrameLayout>(ViewIds.FLBANNER).viewTreeObserver.addOnGlobalLayoutListener {
				loadAdOnLayout(this)
			}


		}


		setTitle(getString(R.string.dicionario))


		// The letter button opens the prefix-selection dialog.
		findViewById<FloatingActionButton>(ViewIds.FAB_LETTERS).setOnClickListener { view ->
			onFabClick(
				this,
				view
			)
		}

		Log.v("dicionario","Entrei 3")

	}


	/**
	 * Inflates the menu, tints the icons white in a light theme, and wires the search view to this
	 * activity's query callbacks.
	 */
	override fun onCreateOptionsMenu(menu: Menu): Boolean {

		super.onCreateOptionsMenu(menu)

		getMenuInflater().inflate(R.menu.menu_temas_biblia, menu)


		if (AppUtils.isLightTheme(this.mode)) {
			val col = ContextCompat.getColor(this, R.color.white)

			val n = menu.size()
			if (n > 0) {

				// Tint the menu icons white
				for (i in 0 until n) {
					val menuItem = menu.getItem(i)
					val icon = menuItem.icon
					if (icon != null) {
						// mutate() gives this item its own drawable state, so the tint does not
						// reach other users of the same drawable.
						icon.mutate()
						icon.setColorFilter(col, PorterDuff.Mode.SRC_ATOP)
					}
				}
			}

		}

		val menuItem: MenuItem = menu.findItem(R.id.action_search)

		val searchView = MenuItemCompat.getActionView(menuItem) as SearchView
		searchView.setOnQueryTextListener(this)



		MenuItemCompat.setOnActionExpandListener(menuItem, object: MenuItemCompat.OnActionExpandListener {
			override fun onMenuItemActionExpand(item: MenuItem): Boolean {
				return true
			}

			// Collapsing the search view restores the full notesInfo list; errors such as a
			// missing adapter are ignored so the view still collapses.
			override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
				try {
					getAdapter(this@DicionarioActivity)!!.replaceItems(getNotesInfo(this@DicionarioActivity))

				} catch (e: Exception) {

				}
				return true  // Return true to collapse action view

			}
		})

		return true
	}


	/**
	 * dbHelper may already have been closed in onStop; both calls tolerate a null field.
	 */
	override fun onDestroy() {
		dbHelper?.close()
		adView?.destroy()
		super.onDestroy()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {

		val id = item.itemId

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			this.onBackPressed()
			return true
		}


		return super.onOptionsItemSelected(item)
	}


	override fun onPause() {
		adView?.pause()
		super.onPause()
	}

	override fun onResume() {
		adView?.resume()
		super.onResume()
	}

	override fun onStart() {
		super.onStart()

	}

	/**
	 * Closes the database on every stop; onStart does not reopen it, but the list already built
	 * stays in memory.
	 */
	override fun onStop() {
		super.onStop()

		dbHelper?.close()
	}


	/**
	 * Returning false leaves submission to the SearchView's default handling, since filtering
	 * already happens on each change.
	 */
	override fun onQueryTextSubmit(query: String): Boolean {
		return false
	}

	/**
	 * Filters the full notesInfo list on every change rather than the previous result, so deleting
	 * characters widens the results again. Failures such as a missing adapter are logged, and the
	 * change is still reported as handled.
	 */
	override fun onQueryTextChange(newText: String): Boolean {

		try {
			val list = getNotesInfo(this)

			val filtered = filterNotes(list, newText)

			getAdapter(this)!!.replaceItems(filtered)

		} catch (e: Exception) {
			Log.v("dicionario",e.localizedMessage)
		}
		return true

	}




	/**
	 * Downloads imageUrl to filesDirPath behind a horizontal progress dialog, then on success
	 * opens the database and lists it. As an inner class it holds a reference to the activity,
	 * hence the lint suppression.
	 */
	@SuppressLint("StaticFieldLeak")
	inner class DownloadTask : AsyncTask<String, String, String>() {

		/**
		 * Outcome passed from doInBackground to onPostExecute: "true" after the copy finishes,
		 * "false" on any exception; the task's own result is always null.
		 */
		private var downloadStatus =""

		override fun onPreExecute() {
			super.onPreExecute()
			setProgressDialog(this@DicionarioActivity, ProgressDialog(this@DicionarioActivity))
			getProgressDialog(this@DicionarioActivity)
				?.setMessage(getString(R.string.progress_downloading))
			getProgressDialog(this@DicionarioActivity)
				?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
			getProgressDialog(this@DicionarioActivity)?.setCancelable(true)
			getProgressDialog(this@DicionarioActivity)?.show()
		}

		/**
		 * Reads the content length from one connection, then streams the bytes from
		 * url.openStream() in 1024-byte chunks into filesDirPath, publishing percent progress
		 * after each chunk.
		 */
		override fun doInBackground(vararg aurl: String): String? {

			try {

				val url = URL(aurl[0])

				val connection = url.openConnection()
				connection.connect()
				// this will be useful so that you can show a tipical 0-100% progress bar
				val fileLength = connection.contentLength

				// download the file
				val input = BufferedInputStream(url.openStream())
				val output = FileOutputStream(this@DicionarioActivity.filesDirPath)

				val data = ByteArray(1024)
				var total: Long = 0
				var count = input.read(data)
				while (count != -1) {
					// Progress is total*100/fileLength: 512,000 of 2,048,000 bytes gives 25. A
					// zero length throws ArithmeticException, which ends the download as failed.
					total += count.toLong()
					// publishing the progress....
					publishProgress(((total * 100) / fileLength).toInt().toString())
					output.write(data, 0, count)
					count = input.read(data)
				}

				output.close()
				input.close()

				downloadStatus ="true"

			} catch (e: Exception) {
				Log.v("dicionario",e.localizedMessage)
				downloadStatus ="false"
			}

			return null
		}

		/**
		 * Runs on the main thread with the percent string from publishProgress.
		 */
		override fun onProgressUpdate(vararg values: String) {
			getProgressDialog(this@DicionarioActivity)?.setProgress(Integer.parseInt(values[0]))
		}

		/**
		 * Always dismisses the dialog. Only a successful download with a non-Portuguese version
		 * creates and opens the database and loads the entries; otherwise nothing is loaded and
		 * the progress bar is not hidden.
		 */
		override fun onPostExecute(result: String?) {

			try{
				getProgressDialog(this@DicionarioActivity)?.dismiss()
				if (downloadStatus.equals("true", ignoreCase = true)) {


					try {

								if (!AppUtils.isPortuguese(bibleVersion)) {
									dbHelper = DatabaseHelper(this@DicionarioActivity)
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

									loadLetter(this@DicionarioActivity, this@DicionarioActivity, 1)
								}


					} catch (e: Exception) {
						e.printStackTrace()
					}

				}
			} catch (e: Exception) {
				Log.v("dicionario",e.localizedMessage)
			}


		}
	}


}
