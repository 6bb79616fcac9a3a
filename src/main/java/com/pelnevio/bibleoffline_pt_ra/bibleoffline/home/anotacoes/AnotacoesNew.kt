/*
 * Lets the user write, save, delete, share and colour-highlight a personal note tied to one Bible
 * verse, storing everything in the "Options" SharedPreferences. onCreate reads the verse identity
 * from the launching intent, fills the header, the verse text and any existing note, then builds
 * the highlight spinner with loadMarkers. The book index, chapter and verse fields together form
 * the keys "anotacoes_…" for the note and "cores_…" for the highlight. saveNote, deleteNote and
 * applyHighlightColor therefore all rely on values set in onCreate. Leaving goes through
 * onBackPressed, which reopens the reader, opens a main screen, or returns the verse to a plan
 * screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes

import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.bible.ui.AppUtils
import app.bible.ui.CategoryItem as ColorOption
import app.category.ui.CategoryArrayAdapter
import app.category.ui.OnItemClickListener
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Passes itself to CategoryArrayAdapter as the OnItemClickListener, so spinner choices arrive in
 * onItemClick.
 */
class AnotacoesNew: AppCompatActivity(), OnItemClickListener {

    /**
     * Set in onCreate. Later methods dereference it with !!, so they must only run after onCreate.
     */
    private var prefs: SharedPreferences? = null
    /**
     * One editor is shared by every write in this class, and each write is flushed with a
     * synchronous commit.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null

    private var adView: AdView? = null
    /**
     * Read from "modo" and defaulting to 0. Values of 1 or more select a theme, and the value is
     * also passed to the text-colour and adapter helpers.
     */
    private var themeMode = 0
    private var bibleVersion: String? = null

    private var analytics: FirebaseAnalytics? = null

    /**
     * The raw "coresCustom" set. customColorList below is a list copy of it, assigned in
     * loadMarkers, so reading it earlier throws.
     */
    private var customColors: Set<String>? = null

    lateinit var customColorList: List<String>


    /**
     * Chooses which branch onBackPressed takes.
     */
    private var openedFromBible = false
    /**
     * Stays "" when there are no extras. onBackPressed then takes the result path, because only
     * "empty" opens a main screen.
     */
    private var plan = ""
    private var book = ""
    /**
     * Holds only the first number of a verse range and is part of both storage keys.
     */
    private var verse = ""
    private var chapter = 1

    /**
     * Order matters: index 0 is a placeholder, 1–7 are the built-in colours and 8 onward are
     * custom colours. onItemClick depends on this layout.
     */
    private val markers = ArrayList<ColorOption>()
    /**
     * These three default values are sent back to TextoBiblicoActivity when no marker extras
     * arrive.
     */
    private var markerBook = "01O"
    private var markerChapter = "1"
    private var markerVerse = "1"

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = this.getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()

        prefs?.getBoolean("compra_noads", false)

        themeMode = prefs?.getInt("modo", 0)!!
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))

        // The theme must be applied before setContentView so the inflated views use it.
        if (themeMode >= 1) setTheme(AppUtils.getThemeRes(themeMode, true))
        setContentView(R.layout.anotacoesnew)




        //Firebase
        analytics = FirebaseAnalytics.getInstance(this)


        // Book names, indexed below through AppUtils.getBookIndex(book).
        val abbreviationsResIds = AppUtils.getBookNames(bibleVersion, applicationContext)

        val bundle = intent.extras
        if (bundle != null) {
            try {
                book = bundle.getString("livrod", "")
                chapter = bundle.getInt("capd", 1)
                verse = bundle.getString("verd", "")
                val v = verse.trim()
                // Splits on "-" and drops trailing empties: "12-14" gives ["12","14"], so verse
                // becomes "12". An empty verse yields an empty array, so verses[0] throws and the
                // catch skips the rest of this block.
                val verses = Regex(pattern = "-").split(v).dropLastWhile { it.isEmpty() }.toTypedArray()
                verse = verses[0]

                val shareText = bundle.getString("shareText", "")
                val shareText1 = bundle.getString("shareText1", "1")
                val shareText3 = bundle.getString("shareText3", "")
                val tvbook = findViewById<TextView>(R.id.header_scripture_txt)
                // Builds "Name chapter:shareText1"; for example, chapter 3 with shareText1 "16-18"
                // shows "Name 3:16-18".
                tvbook.text = String.format("%s %d:%s", abbreviationsResIds[AppUtils.getBookIndex(book)], chapter, shareText1)
                val tvverse = findViewById<TextView>(R.id.text)
                tvverse.text = shareText

                // Observe marca texto initializing
                tvverse.setBackgroundColor(AppUtils.getHighlightColor(prefs!!.getString("cores_" + AppUtils.getBookIndex(book) + "_" + chapter + "_" + verse, "transparent"), applicationContext))
                tvverse.setTextColor(AppUtils.getHighlightTextColor(prefs!!.getString("cores_" + AppUtils.getBookIndex(book) + "_" + chapter + "_" + verse, "transparent"), applicationContext, themeMode))

                // Prefills the editor only when an existing note was passed in.
                if (shareText3 != "") {
                    val tvanotacao = findViewById<TextInputEditText>(R.id.edit_text)
                    tvanotacao.setText(shareText3)
                }

                openedFromBible = bundle.getBoolean("bibleoffline.sal.BOL", false)
                if (openedFromBible) {
                    // Get marker extra's from activity
                    markerBook = bundle.getString("bibleoffline.sal.LIVRO", "01O")
                    markerChapter = bundle.getString("bibleoffline.sal.CAP", "1")
                    markerVerse = bundle.getString("bibleoffline.sal.VER", "1")
                } else {
                    val tabnumber = bundle.getInt(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, 0)
                    // "empty" here is the marker onBackPressed checks to decide between the main
                    // screens and the plan result.
                    plan = bundle.getString(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "empty")
                    val verplans = bundle.getInt(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, 0)
                    val totalplanitems = bundle.getInt(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, 0)

                }
            } catch (e: Exception) {
            }
        }


        // Delete goes through a confirmation dialog; share opens a chooser directly.
        findViewById<ImageButton>(R.id.delete).setOnClickListener({ view: View? -> onDeleteClick(view) })
        findViewById<ImageButton>(R.id.share).setOnClickListener({ view: View? -> onShareClick(view) })

        // Must run after setContentView, because it looks up the spinner view.
        loadMarkers()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_save, menu)
        // On light themes every menu icon is tinted white. mutate() keeps the tint from altering
        // the drawable state shared with other uses of the same resource.
        val lightTheme = AppUtils.lightTema(themeMode)
        if (lightTheme) {
            var i = 0
            val n = menu.size()
            while (i < n) {
                val item = menu.getItem(i)
                val drawable = item.icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
                i++
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean { // Handle item selection
        when (item.itemId) {
            R.id.save -> {
                saveNote()
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    public override fun onDestroy() {
        if (adView != null) {
            adView?.destroy()
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Reopens the scripture reader at the stored marker position, without a transition
        // animation.
        if (openedFromBible) {
            val scripture = Intent(this@AnotacoesNew, TextoBiblicoActivity::class.java)
            scripture.putExtra("bibleoffline.sal.LIVRO", markerBook)
            scripture.putExtra("bibleoffline.sal.CAP", markerChapter)
            scripture.putExtra("bibleoffline.sal.VER", markerVerse)
            scripture.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(scripture)
        } else {

            // If "escolheumenu" is 1 (the default), the drawer main activity opens; any other
            // value opens YourAppMainActivity.
            if (plan.contentEquals("empty")) {
                val selecteditem: Int = prefs?.getInt("escolheumenu", 1) ?: 1
                val mudarinicio = Intent(this, YourAppMainActivity::class.java)
                if (selecteditem == 1) {
                    val mudarinicio19 = Intent(this, YourAppMainActivityDrawer::class.java)
                    startActivity(mudarinicio19)
                } else {
                    startActivity(mudarinicio)
                }
            } else {
                val updateintent = Intent()
                try {
                    // Returns the edited verse number to the plan screen. A non-numeric verse
                    // throws here and the extra is omitted.
                    updateintent.putExtra("veredit", Integer.valueOf(verse))
                } catch (n: Exception) {
                }

                // The result must be set before super.onBackPressed finishes the activity.
                this@AnotacoesNew.setResult(RESULT_OK, updateintent)
            }

        }
        // Runs on every branch and finishes this screen after the navigation above.
        super.onBackPressed()
    }

    /**
     * Removes only the note key; the "cores_" highlight for the same verse stays. After
     * committing, it requests a backup and leaves through onBackPressed.
     */
    private fun deleteNote(dialog: DialogInterface, id: Int) {
        try {
            val key: String = "anotacoes_" + AppUtils.getBookIndex(book) + "_" + chapter + "_" + verse
            // Remove from preferences
            prefsEditor!!.remove(key)
            prefsEditor!!.commit()

            backupManager!!.dataChanged()

            onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun cancelDialog(dialog: DialogInterface, id: Int) {
        dialog.cancel()
    }

    private fun onDeleteClick(view: View?) {
        showDeleteDialog()
    }

    private fun onShareClick(view: View?) {
        shareNote()
    }

    /**
     * color is either a built-in name such as "amarelo" or a custom hex code without "#". AppUtils
     * resolves it for display, and the same string is persisted under the verse's "cores_" key.
     * The analytics event is wrapped so a logging failure cannot undo the saved highlight.
     */
    private fun applyHighlightColor(color: String, i: Int) {
        findViewById<TextView>(R.id.text).setBackgroundColor(AppUtils.getHighlightColor(color, applicationContext))
        findViewById<TextView>(R.id.text).setTextColor(AppUtils.getHighlightTextColor(color, applicationContext, themeMode))

        prefsEditor!!.putString("cores_" + AppUtils.getBookIndex(book) + "_" + chapter + "_" + verse, color)
        prefsEditor!!.commit()
        try {
            val params = Bundle()
            params.putString("color", color)
            params.putString(FirebaseAnalytics.Param.ITEM_ID, book + "_" + chapter + "_" + verse)
            params.putString("versionsid", bibleVersion)
            analytics!!.logEvent("highlightverse", params)
        } catch (e: Exception) {
        }
    }

    /**
     * Confirming calls deleteNote; declining only cancels the dialog.
     */
    fun showDeleteDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)

        builder.setTitle(resources.getString(R.string.eanotacoes_apagar))

        builder.setMessage(resources.getString(R.string.removenote))
        builder.setPositiveButton(android.R.string.yes) { dialog, id ->
            deleteNote(dialog, id)
        }
        builder.setNegativeButton(android.R.string.no) { dialog, id ->
            cancelDialog(dialog, id)
        }
        builder.show()
    }

    /**
     * Each label is read from preferences, with the localized colour name as the default. Appends
     * to markers on each call, so it is meant to run once.
     */
    fun loadMarkers() {
        val yellow = prefs!!.getString("MarkerAmarelo", resources.getString(R.string.amarelo))
        val red = prefs!!.getString("MarkerVermelho", resources.getString(R.string.vermelho))
        val green = prefs!!.getString("MarkerVerde", resources.getString(R.string.verde))
        val blue = prefs!!.getString("MarkerAzul", resources.getString(R.string.azul))
        val orange = prefs!!.getString("MarkerLaranja", resources.getString(R.string.laranja))
        val pink = prefs!!.getString("MarkerRosa", resources.getString(R.string.rosa))
        val purple = prefs!!.getString("MarkerRoxo", resources.getString(R.string.roxo))

        // Creates an arraylist of colors
        markers.add(ColorOption(resources.getString(R.string.new_aplicar_marcador), resources.getColor(R.color.fui_transparent), ""))
        markers.add(ColorOption(yellow, resources.getColor(R.color.anotacoes_bible_offline_amarelo), ""))
        markers.add(ColorOption(red, resources.getColor(R.color.anotacoes_bible_offline_vermelho), ""))
        markers.add(ColorOption(green, resources.getColor(R.color.anotacoes_bible_offline_verde), ""))
        markers.add(ColorOption(blue, resources.getColor(R.color.anotacoes_bible_offline_azul), ""))
        markers.add(ColorOption(orange, resources.getColor(R.color.anotacoes_bible_offline_laranja), ""))
        markers.add(ColorOption(pink, resources.getColor(R.color.anotacoes_bible_offline_rosa), ""))
        markers.add(ColorOption(purple, resources.getColor(R.color.anotacoes_bible_offline_roxo), ""))

        // Load custom colors

        customColors = prefs!!.getStringSet("coresCustom", HashSet<String>())
        customColorList = ArrayList(customColors!!)
        println("Dev - cores - " + customColorList)
        for (i in 0 until customColorList.size) {
            val name = prefs!!.getString("namemarker_" + customColorList.get(i), "Marcador Teste")

            try {
                // For example, "FF8800" parses as "#FF8800". Entries that fail to parse are never
                // added, so they take no spinner position.
                val colorform = Color.parseColor("#" + customColorList.get(i))
                markers.add(ColorOption(name, colorform, customColorList.get(i)))
            } catch (e: Exception) {
            }
        }

        val adapter = CategoryArrayAdapter(
                this,
                R.layout.anotacoes_new_spinner,
                R.id.txt,
                markers,
                this, themeMode, false
        )
        findViewById<Spinner>(R.id.spinner_colorchooser).adapter = adapter

    }


    fun saveNote() {
        // Save note
        try {
            // Same key scheme as deleteNote, so saving overwrites the note for this verse.
            val key: String = "anotacoes_" + AppUtils.getBookIndex(book) + "_" + chapter + "_" + verse

            val tvanotacao = findViewById<TextInputEditText>(R.id.edit_text)
            // An empty editor saves nothing and shows no Snackbar.
            if (tvanotacao.getText()!!.length > 0) {
                prefsEditor!!.putString(key, findViewById<TextInputEditText>(R.id.edit_text).getText().toString())
                // Also records the verse as an int under "ver". A non-numeric verse throws here,
                // before the commit, and the exception is only printed.
                prefsEditor!!.putInt("ver", Integer.valueOf(verse))
                prefsEditor!!.commit()

                backupManager!!.dataChanged()

                Snackbar.make(findViewById<CoordinatorLayout>(R.id.cneed), getString(R.string.anotacoesm), Snackbar.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Sends the note as plain text through a system chooser. An empty note is still sent, as an
     * empty string.
     */
    fun shareNote() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, findViewById<TextInputEditText>(R.id.edit_text).getText().toString())
        try {
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)))
        } catch (e: Exception) {
            // Failed
        }
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        println("Dev - Entrei aqui " + markers.get(position).name + " " + position)
        // Positions 1–7 map to fixed names in the same order loadMarkers added them. Position 0
        // returns early, so neither a colour change nor the simulated key press happens.
        when (position) {
            0 -> return
            1 -> applyHighlightColor("amarelo", position)
            2 -> applyHighlightColor("vermelho", position)
            3 -> applyHighlightColor("verde", position)
            4 -> applyHighlightColor("azul", position)
            5 -> applyHighlightColor("laranja", position)
            6 -> applyHighlightColor("rosa", position)
            7 -> applyHighlightColor("roxo", position)
            else -> {
                // Custom entries carry their hex code in codColor, which is stored as the
                // highlight value.
                val color = markers.get(position).codColor
                applyHighlightColor(color, position)
            }

        }

        // After a colour is applied, a full Back key press (down, then up) is dispatched to the
        // root view.
        parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))

    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView?.resume()
        }
    }

    public override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView?.pause()
        }
    }
}
