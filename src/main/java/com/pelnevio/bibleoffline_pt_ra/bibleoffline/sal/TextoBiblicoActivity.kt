/*
 * Shows one Bible reference as a single block of text and leads to the font, note and colour
 * screens for it. onCreate applies the theme, reads the reference extras and builds the title. It
 * then calls loadVerses, which fills the parallel lists verses and texts, and showVerses, which
 * draws them; that order matters, because showVerses and the menu actions read those lists. Each
 * menu action builds an intent that carries the reference through putReference, starts the next
 * screen and finishes this one.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import database.BibleDatabaseHelper

/**
 * The Bible text of a lesson reference: the extras bibleoffline.sal.LIVRO (book code, "43N"),
 * bibleoffline.sal.CAP ("3") and bibleoffline.sal.VER ("16", or a range "16-18"), read from the
 * Bible database of the chosen version. From here the font settings, the note and the colour
 * screens open with bibleoffline.sal.BOL = true and the same three extras, so they come back here.
 */
class TextoBiblicoActivity : AppCompatActivity() {

    /**
     * Shared "Options" preferences, which hold the theme mode, the font size and type, the verse
     * colours and the notes.
     */
    private var prefs: SharedPreferences? = null
    private var modo = 0
    /**
     * Defaults are used when the screen is opened with no extras: book "01O", chapter 1, verse 1.
     */
    private var livro = "01O"
    private var cap = "1"
    private var ver = "1"
    /**
     * Verse numbers and cleaned verse texts; the same index in both lists is the same verse.
     */
    private val verses = ArrayList<String>()
    private val texts = ArrayList<String>()

    /** Indexed by the stored fonte_tipo, 0 to 3, as in the reader. */
    private val typefaces = arrayOf(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)

    /**
     * Parses HTML with the legacy mode on API 24 and above, and with the deprecated call below
     * that.
     */
    fun toSpanned(html: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION") Html.fromHtml(html)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = getSharedPreferences("Options", 0)
        modo = prefs?.getInt("modo", 0) ?: 0
        if (modo >= 1) setTheme(AppUtils.themeFor(modo, true))
        setContentView(R.layout.activity_texto_biblico)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val extras = intent.extras
        if (extras != null) {
            livro = extras.getString("bibleoffline.sal.LIVRO", "01O") ?: "01O"
            cap = extras.getString("bibleoffline.sal.CAP", "1") ?: "1"
            ver = extras.getString("bibleoffline.sal.VER", "1") ?: "1"
        }

        val versao = prefs?.getString("versaob", getString(R.string.versaob))
        val bookNames = AppUtils.bookNames(versao, applicationContext)
        // For example, livro "43N", cap "3" and ver "16-18" give "<book name> 3:16-18". The book
        // name is looked up in the names of the chosen version by AppUtils.bookIndex.
        val reference = String.format("%s %s:%s", bookNames[AppUtils.bookIndex(livro)], cap, ver)
        title = reference
        findViewById<TextView>(R.id.textoBiblicoTitle).text = reference

        loadVerses()
        showVerses()
    }

    /** The verses from the first to the last number of VER ("16-18" gives 16, 17 and 18). */
    private fun loadVerses() {
        // "16-18" gives first "16" and last "18"; a single "16" gives "16" for both, so one verse
        // is read.
        val range = ver.split("-")
        val first = range[0].trim()
        val last = range[range.size - 1].trim()
        val database = BibleDatabaseHelper(applicationContext)
        try {
            // Makes sure the database file is in place before it is opened for reading.
            database.createDatabase()
            val db = database.readableDatabase
            // Ordered by versiculo so the lists follow verse order.
            val cursor = db.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"),
                "livro = ? and capitulo = ? and versiculo >= ? and versiculo <= ?",
                arrayOf(livro, cap, first, last), null, null, "versiculo")
            while (cursor.moveToNext()) {
                verses.add(cursor.getString(2))
                // As in the reader: U+FFFD is shown as "à", "{~}" is dropped and the text of the
                // <n> notes is emptied; Html.fromHtml then drops the tags.
                texts.add(toSpanned(cursor.getString(3).replace("\uFFFD", "à").replace("{~}", "")
                    .replace("(?<=<n>).*?(?=</n>)".toRegex(), "")).toString().trim())
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The helper is closed whether or not the query succeeded.
            database.close()
        }
    }

    /** Each verse as "16. text", on the background of its colour marker. */
    private fun showVerses() {
        // Builds one spannable text so that each verse can carry its own background span.
        val text = SpannableStringBuilder()
        val bookIndex = AppUtils.bookIndex(livro)
        for (i in verses.indices) {
            if (i > 0) text.append("\n")
            // The span starts after the separating newline, so the line break itself is never
            // coloured.
            val start = text.length
            text.append(verses[i]).append(". ").append(texts[i])
            // The key is "cores_<book index>_<chapter>_<verse>", for example cores_42_3_16 for
            // book index 42. A verse with no saved colour reads "transparent".
            val colour = prefs?.getString("cores_" + bookIndex + "_" + cap + "_" + verses[i], "transparent")
            text.setSpan(BackgroundColorSpan(AppUtils.backgroundColorFor(colour, applicationContext)),
                start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val textView = findViewById<TextView>(R.id.textoBiblicoText)
        textView.text = text
        // The saved reader font size, 18 if none is stored.
        textView.textSize = prefs?.getFloat("fonte", 18f) ?: 18f
        val fontType = prefs?.getInt("fonte_tipo", 0) ?: 0
        // A stored font type outside 0 to 3 falls back to the default typeface.
        textView.typeface = typefaces[if (fontType in typefaces.indices) fontType else 0]
    }

    /**
     * Adds the BOL flag and the three reference extras that the target screens receive.
     */
    private fun putReference(intent: Intent) {
        intent.putExtra("bibleoffline.sal.BOL", true)
        intent.putExtra("bibleoffline.sal.LIVRO", livro)
        intent.putExtra("bibleoffline.sal.CAP", cap)
        intent.putExtra("bibleoffline.sal.VER", ver)
    }

    private fun openFont() {
        val intent = Intent(this, FontMainActivity::class.java)
        putReference(intent)
        startActivity(intent)
        // This screen closes once the next one starts.
        finish()
    }

    /** The note of the first verse, as the reader opens it. */
    private fun openNote() {
        // With no verses read there is nothing to annotate, so the tap does nothing.
        if (verses.isEmpty()) return
        // Same key pattern as the colours, for the first verse; an empty string when no note is
        // stored.
        val note = prefs?.getString("anotacoes_" + AppUtils.bookIndex(livro) + "_" + cap + "_" + verses[0], "")
        val intent = Intent(this, AnotacoesNew::class.java)
        intent.putExtra("livrod", livro)
        // A chapter that is not a number is sent as 1.
        intent.putExtra("capd", cap.toIntOrNull() ?: 1)
        intent.putExtra("verd", verses[0])
        intent.putExtra("shareText", texts[0])
        intent.putExtra("shareText1", verses[0])
        intent.putExtra("shareText3", note)
        putReference(intent)
        startActivity(intent)
        finish()
    }

    /** The colour screen for all the verses shown. */
    private fun openColours() {
        if (verses.isEmpty()) return
        val intent = Intent(this, CoresNew::class.java)
        // One entry of 1 per verse shown, the same length as versiculoArray and textoArray.
        intent.putExtra("radif", IntArray(verses.size) { 1 })
        intent.putExtra("livrod", livro)
        intent.putExtra("capd", cap.toIntOrNull() ?: 1)
        intent.putExtra("versiculoArray", verses.toTypedArray())
        intent.putExtra("textoArray", texts.toTypedArray())
        putReference(intent)
        startActivity(intent)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_texto_biblico, menu)
        // On light theme modes every menu icon is tinted white. mutate() gives each icon its own
        // drawable state, so the tint does not carry over to other uses of the same drawable.
        if (AppUtils.lightTema(modo)) {
            for (i in 0 until menu.size()) {
                val icon = menu.getItem(i).icon
                if (icon != null) {
                    icon.mutate()
                    icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.textoBiblicoFonte -> openFont()
            R.id.textoBiblicoAnotacao -> openNote()
            R.id.textoBiblicoCores -> openColours()
            android.R.id.home -> onBackPressed()
            else -> return super.onOptionsItemSelected(item)
        }
        // Every item handled above is consumed; only unknown items go to the superclass.
        return true
    }
}
