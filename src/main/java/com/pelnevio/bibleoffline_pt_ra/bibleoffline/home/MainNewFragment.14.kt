package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelnevio.bibleoffline_ko.R
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import database.ApostolicaDbHelper
import database.BibleDatabaseHelper
import app.model.VerseModel
import app.bible.ui.AppUtils
import app.bible.ui.AssetLineReader
import java.io.IOException
import java.util.ArrayList

class MainNewFragment : Fragment() {

    private var mainView: View? = null
    private var container: ViewGroup? = null
    var bookDb: BibleDatabaseHelper? = null
    private var menuItem2: MenuItem? = null
    private var apostolicaPurchased: Boolean? = null
    var bookList: ArrayList<String>? = null
    private val handler = Handler()

    private val audioListener = AudioServiceConnection()

    lateinit var bookIcons: Array<Int?>

    private lateinit var adView: AdView
    private var flagC2 = false
    private var flagT1 = false


    inner class BackgroundTask : AsyncTask<Void?, Void?, String?>() {

        protected override fun doInBackground(vararg params: Void?): String {
            Log.v(logTag, "CarregaBanco doInBackground")
            try {
                Log.v(logTag, "onCreateView 1 Antes DB")
                // For apostolica, create and open failures are ignored. Every other version turns
                // a create failure into an Error and rethrows open failures.
                if (versionId!!.contentEquals("apostolica")) {
                    verseDb = ApostolicaDbHelper(fragmentContext)
                    try {
                        verseDb!!.createDatabase()
                    } catch (ioe: IOException) {
                    }
                    try {
                        verseDb!!.openDatabase()
                    } catch (sqle: SQLException) {
                    }
                } else {
                    bookDb = BibleDatabaseHelper(fragmentContext)
                    try {
                        bookDb!!.createDatabase()
                    } catch (ioe: IOException) {
                        throw Error("Unable to create database")
                    }
                    try {
                        bookDb!!.openDatabase()
                    } catch (sqle2: SQLException) {
                        throw sqle2
                    }
                }
                versionIdValue = prefs!!.getString("versaob", getString(R.string.versaob)).toString()
                Log.v(logTag, "lingua: " + versionId!!)
                try {
                    val database: SQLiteDatabase = if (versionId!!.contentEquals("apostolica")) {
                        verseDb!!.writableDatabase
                    } else {
                        bookDb!!.writableDatabase
                    }
                    // Only these two versions select rver, as column 4. It is read back when
                    // building each verse's rver.
                    if (versionId!!.contentEquals("ntlh") || versionId!!.contentEquals("msgpt")) {
                        primaryCursor = database.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto", "rver"), "livro = ? and capitulo = ? order by versiculo", arrayOf(bookName.toString(), chapter.toString()), null, null, null)
                    } else {
                        primaryCursor = database.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? and capitulo = ? order by versiculo", arrayOf(bookName.toString(), chapter.toString()), null, null, null)
                    }
                    // With "group by capitulo" each chapter yields one row, so the count is the
                    // chapter total. A book with 50 chapters gives 50. This count is for the book
                    // at bookNumber - 1, while the next query counts bookName's chapters.
                    val cu9 = database.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? group by capitulo", arrayOf(AppUtils.bookByIndex(bookNumber!! - 1).toString()), null, null, null)
                    endPage = cu9.count
                    val cu10 = database.query("bible", arrayOf("livro", "capitulo", "versiculo", "texto"), "livro = ? group by capitulo", arrayOf(bookName.toString()), null, null, null)
                    startPage = cu10.count
                    cu9.close()
                    cu10.close()
                    hasUpdates = false
                    // When a 'titulos' table exists, headings come from it. Otherwise, for the
                    // listed versions, they come from asset lines keyed "book@chapter@".
                    val c2 = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'titulos'", null)
                    if (c2 != null) {
                        if (c2.count > 0) {
                            c2.close()
                            hasUpdates = true
                        }
                        c2.close()
                    }
                    if (hasUpdates!!) {
                        secondaryCursor = database.query("titulos", arrayOf("livro", "capitulo", "versiculo", "texto", "textoadd"), "livro = ? and capitulo = ?", arrayOf(bookName.toString(), chapter.toString()), null, null, null)
                    } else {
                        if (versionId!!.contentEquals("acf") || versionId!!.contentEquals("portuguese") || versionId!!.contentEquals("kja") || versionId!!.contentEquals("ptrecebida") || versionId!!.contentEquals("ptantiga") || versionId!!.contains("sqlite") || versionId!!.contains("ntlh") || versionId!!.contains("nvipt") || versionId!!.contains("nvt") || versionId!!.contains("arc")) {
                            bookList = AssetLineReader.readMatchingLines(fragmentContext!!, bookName + "@" + chapter + "@", "3")
                        }
                    }
                } catch (sqle2: SQLException) {
                    val isApostolica = versionId!!.contentEquals("apostolica")
                    try {
                        if (isApostolica) {
                            verseDb!!.copyDatabase()
                        } else {
                            bookDb!!.copyDatabase()
                        }
                    } catch (ignored: IOException) {
                    }
                    throw sqle2
                }
                // Clamps selectedIndex2 to 1..row count. With 20 verses, a stored 25 or a 0 both
                // become 1.
                if (selectedIndex2 >= 1) {
                    if (selectedIndex2 > primaryCursor!!.count) {
                        selectedIndex2 = 1
                    }
                } else {
                    selectedIndex2 = 1
                }
                // These arrays are indexed by cursor position, so they must hold exactly one slot
                // per row of primaryCursor.
                notificationTexts = arrayOfNulls<String>(primaryCursor!!.count)
                noteTexts = arrayOfNulls<String>(primaryCursor!!.count)
                verseOrder = IntArray(primaryCursor!!.count)
                notificationCodes = arrayOfNulls<Int>(primaryCursor!!.count)
                resetPlayback()
            } catch (er: Exception) {
            }
            try {
                if (versionId!!.contentEquals("niv")) {
                    for (i in 0 until primaryCursor!!.count) {
                        primaryCursor!!.moveToPosition(i)
                        val match_2: String = primaryCursor!!.getString(3)
                        // The number of notes is the number of "<n>" markers, which is the split
                        // size minus one. For "a<n>x</n>b<n>y</n>" the split gives 3 pieces, so
                        // the count is 2.
                        notificationCodes[i] = match_2.split("<n>".toRegex()).toTypedArray().size - 1
                    }
                }
                var icone = "&#128172;"
                val length = primaryCursor!!.count
                for (i in 0 until length) {
                    // Every verse starts at order 0.
                    verseOrder[i] = 0
                    primaryCursor!!.moveToPosition(i)
                    val versiculos = VerseModel()
                    // Column layout for every query here: 2 is versiculo, 3 is texto, 4 is rver
                    // where selected.
                    versiculos.versiculo = primaryCursor!!.getString(2)
                    versiculos.texto = primaryCursor!!.getString(3)
                    versiculos.textoHTML = i0.b_2.a(versiculos.texto, 0)
                    versiculos.tyfontes = fonts[fontIndex]
                    versiculos.modo = isNightMode
                    versiculos.audiobar = 4
                    versiculos.fonte = zoomLevel
                    versiculos.cap = chapter
                    versiculos.livro = bookName
                    versiculos.linguaBan = versionId
                    versiculos.visibilidade = 0
                    // For apostolica, only the first row carries these chapter-wide flags.
                    if (versionId!!.contentEquals("apostolica") && (i == 0)) {
                        versiculos.personagens = charactersEnabled
                        versiculos.estudos = isSearchDone
                        versiculos.ofertas = isAdsRemoved
                        versiculos.tup = tup
                    }
                    // Highlight colours and notes are stored per verse under
                    // "<kind>_<bookIndex>_<chapter>_<verse>". A missing key reads as an empty
                    // string.
                    versiculos.cores = prefs!!.getString("cores_" + AppUtils.bookIndex(bookName) + "_" + chapter + "_" + primaryCursor!!.getString(2), "")
                    versiculos.anotacoes = prefs!!.getString("anotacoes_" + AppUtils.bookIndex(bookName) + "_" + chapter + "_" + primaryCursor!!.getString(2), "")
                    if (versionId!!.contentEquals("niv")) {
                        val match_2: String = primaryCursor!!.getString(3)
                        notificationCodes[i] = match_2.split("<n>".toRegex()).toTypedArray().size - 1
                        versiculos.notc = notificationCodes[i]
                        noteTexts[i] = "&nbsp&nbsp&nbsp&nbsp<small><b>" + primaryCursor!!.getString(2).toString() + "</b></small> " +
                                "</n>".toRegex().replace("<n>".toRegex().replace(primaryCursor!!.getString(3).replace("\ufffd", "\u00e0").replace("{~}", ""), "<b>{ "), " }</b>")
                        notificationTexts[i] = "&nbsp&nbsp&nbsp&nbsp<small><b>" + primaryCursor!!.getString(2).toString() + "</b></small> " +
                                "(?<=<n>).*?(?=</n>)".toRegex().replace(primaryCursor!!.getString(3).replace("\ufffd", "\u00e0").replace("{~}", ""), icone)
                    }
                    versiculos.rver = primaryCursor!!.getString(2)
                    if (versionId!!.contentEquals("ntlh") || versionId!!.contentEquals("msgpt")) {
                        versiculos.rver = primaryCursor!!.getString(4)
                    }
                    // Only niv verses with at least one note show the icon text. All other verses
                    // have the note content removed.
                    if (versionId!!.contentEquals("niv") && (notificationCodes[i]!! > 0)) {
                        versiculos.noti = notificationTexts[i]
                        versiculos.notiHTML = i0.b_2.a(versiculos.noti, 0)
                    } else {
                        if (versionId!!.contentEquals("apostolica")) {
                            // For apostolica the icon is reset for every verse and appended only
                            // when aponote has an entry at that position.
                            icone = if (aponote[i] != null) "&#128172;" else ""
                            var nota = "&nbsp&nbsp&nbsp&nbsp<small><b>" +
                                    versiculos.rver.toString() + "</b></small> " +
                                    "(?<=<n>).*?(?=</n>)".toRegex().replace(primaryCursor!!.getString(3).replace("\ufffd", "\u00e0").replace("{~}", ""), "") +
                                    icone
                            // In this mode <J>…</J> spans are rendered in a fixed colour.
                            if (fullScreenFlag!!) {
                                nota = nota.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
                            }
                            versiculos.noti = nota
                            versiculos.notiHTML = i0.b_2.a(nota, 0)
                        } else {
                            var nota = "&nbsp&nbsp&nbsp&nbsp<small><b>" +
                                    versiculos.rver.toString() + "</b></small> " +
                                    "(?<=<n>).*?(?=</n>)".toRegex().replace(primaryCursor!!.getString(3).replace("\ufffd", "\u00e0").replace("{~}", ""), "")
                            if (fullScreenFlag!!) {
                                nota = nota.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>")
                            }
                            // These versions keep line breaks as HTML. A verse with empty text is
                            // hidden without taking up space.
                            if (versionId!!.contentEquals("ntlh") || versionId!!.contentEquals("msgpt")) {
                                versiculos.noti = nota.replace("\n", "<br />")
                                versiculos.notiHTML = i0.b_2.a(versiculos.noti, 0)
                                if (primaryCursor!!.getString(3).isEmpty()) {
                                    versiculos.visibilidade = 8 //invisivel e nao ocupa espaco
                                }
                            } else {
                                versiculos.noti = nota
                                versiculos.notiHTML = i0.b_2.a(nota, 0)
                            }
                        }
                    }
                    Log.v("Titulos", "${hasUpdates!!} ")
                    var u = ""
                    // Headings are looked up only when chapterNumber is 0.
                    if (chapterNumber == 0) {
                        if (hasUpdates == false) {
                            if (bookList != null) {
                                // Every matching line overwrites u, so the last line for a verse
                                // wins. Part 2 is the verse number, part 3 the title, and an
                                // optional part 4 is shown beneath it.
                                for (y in 0..bookList!!.size - 1) {
                                    try {
                                        val partes = bookList!![y].split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        if (partes[2].toInt() == primaryCursor!!.getString(2).toInt()) {
                                            u = if (partes.size > 4) {
                                                "<b>" + partes[3] + "</b><br />" + partes[4]
                                            } else {
                                                "<b>" + partes[3] + "</b>"
                                            }
                                        }
                                    } catch (exer: NullPointerException) {
                                    }
                                }
                            }
                        } else {
                            // a failing title row ends the search and keeps the title found so far
                            try {
                                for (y in 0 until secondaryCursor!!.count) {
                                    secondaryCursor!!.moveToPosition(y)
                                    if (secondaryCursor!!.getString(2).toInt() == primaryCursor!!.getString(2).toInt()) {
                                        if (secondaryCursor!!.getString(4).isNotEmpty()) {
                                            // Drops the "\sc" marker from the heading. The
                                            // textoadd column, when non-empty, becomes a second
                                            // line.
                                            u = "<b>" + secondaryCursor!!.getString(3).replace("\\sc", "") + "</b><br />" + secondaryCursor!!.getString(4)
                                        } else {
                                            u = "<b>" + secondaryCursor!!.getString(3).replace("\\sc", "") + "</b>"
                                        }
                                    }
                                }
                            } catch (exer: Exception) {
                            }
                        }
                    }
                    Log.v("Titulos 2", "$u ")
                    versiculos.titulo = u
                    versiculos.copyright = false
                    versiculos.read = false
                    versiculos.nvt = false
                    versiculos.publicidade = false
                    versiculos.audiocopy = false
                    versiculos.corAccent = accentColor
                    versiculos.getBookmarkBack = AppUtils.getBookmarkBack(versiculos.cores, fragmentContext)
                    versiculos.getTextColor = AppUtils.getTextColor(versiculos.cores, fragmentContext, isNightMode)
                    verseList!!.add(versiculos)
                }
                val p = VerseModel()
                p.read = true
                p.copyright = false
                p.audiocopy = false
                p.cap = chapter
                p.livro = bookName
                p.linguaBan = versionId
                p.readkey = readKey
                p.readtotalkey = readTotalKey
                p.readchapter = isReady
                p.nvt = false
                p.publicidade = false
                verseList!!.add(p)
                if (versionId!!.contentEquals("nvt")) {
                    // Remote Config replaces the built-in message and link only when its value is
                    // non-empty. An unset nvtTextSize reads as 0.
                    val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                    var msg = "Adquira a versão física da NVT"
                    var lnk = "https://www.amazon.com.br/dp/B07CPDVQTK?&amp;tag=AFFILIATE_TAG"
                    if (firebaseRemoteConfig.getString("nvttext").isNotEmpty()) {
                        msg = firebaseRemoteConfig.getString("nvttext")
                    }
                    if (firebaseRemoteConfig.getString("nvtlink").isNotEmpty()) {
                        lnk = firebaseRemoteConfig.getString("nvtlink")
                    }
                    val textSize = firebaseRemoteConfig.getLong("nvtTextSize")
                    val nvt = VerseModel()
                    nvt.read = false
                    nvt.audiocopy = false
                    nvt.copyright = false
                    nvt.texto = msg
                    nvt.textoHTML = i0.b_2.a(msg, 0)
                    nvt.fonte = textSize.toFloat()
                    nvt.titulo = msg
                    // The link travels in readkey, because this row has no chapter to mark as
                    // read.
                    nvt.readkey = lnk
                    nvt.nvt = true
                    nvt.publicidade = false
                    verseList!!.add(nvt)
                }
                // An ad row is added only when ads are both allowed and meant to be shown.
                if ((!isAdDisabled) && showAds) {
                    val q = VerseModel()
                    q.read = false
                    q.audiocopy = false
                    q.copyright = false
                    q.nvt = false
                    q.publicidade = true
                    q.cap = chapter
                    q.livro = bookName
                    q.linguaBan = versionId
                    q.readkey = readKey
                    q.readtotalkey = readTotalKey
                    q.readchapter = isReady
                    q.estudos = false
                    verseList!!.add(q)
                }
                if (versionId!!.contentEquals("ara")) {
                    val b = VerseModel()
                    b.copyright = false
                    b.audiocopy = true
                    b.read = false
                    b.nvt = false
                    b.linguaBan = versionId
                    b.publicidade = false
                    b.texto = AppUtils.audioCopyright(versionId, fragmentContext)
                    b.textoHTML = i0.b_2.a(b.texto, 0)
                    verseList!!.add(b)
                }
                val a = VerseModel()
                a.copyright = true
                a.audiocopy = false
                a.read = false
                a.nvt = false
                a.linguaBan = versionId
                a.publicidade = false
                a.texto = AppUtils.copyrightText(versionId, fragmentContext)
                a.textoHTML = i0.b_2.a(a.texto, 0)
                verseList!!.add(a)
            } catch (er: Exception) {
            }
            // Every failure above is absorbed by a catch, so the task always reports "Done!", even
            // when the list was only partly built or not built at all.
            return "Done!"
        }

    }

}
