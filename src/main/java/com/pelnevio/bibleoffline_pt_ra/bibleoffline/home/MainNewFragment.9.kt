package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.category.ui.ColorAdapter
import app.model.ColorItem
import views.ViewIds
import database.BibleDatabaseHelper
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar

class MainNewFragment : Fragment() {

    private var audioController: BibleDatabaseHelper? = null
    private lateinit var mainView: View
    private var context: Context? = null
    private var prefs: SharedPreferences? = null
    private var isPlaying = false
    private var accentColor = 0
    private var apostolicaPurchased: Boolean? = null
    private var adView: AdView? = null
    private var flagActive = false
    private var markerList = ArrayList<ColorItem>()
    private var menuItem2: MenuItem? = null
    lateinit var bookNames2: Array<String>

    private val audioListener = AudioServiceConnection(this)

    /**
     * Opens the subscription screen from whatever view was clicked.
     */
    inner class SubscribeClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val i = Intent(v.context, SubApostolicaActivity::class.java)
            v.context.startActivity(i)
        }
    }

    companion object {

    }

    /**
     * Builds the picker list in a fixed layout: custom colours first (in the stored set's
     * iteration order), then the seven built-in colours, then the "more" entry last.
     */
    fun loadMarkers() {
        val amarelo = prefs!!.getString("MarkerAmarelo", getString(R.string.amarelo))
        val vermelho = prefs!!.getString("MarkerVermelho", getString(R.string.vermelho))
        val verde = prefs!!.getString("MarkerVerde", getString(R.string.verde))
        val azul = prefs!!.getString("MarkerAzul", getString(R.string.azul))
        val laranja = prefs!!.getString("MarkerLaranja", getString(R.string.laranja))
        val rosa = prefs!!.getString("MarkerRosa", getString(R.string.rosa))
        val roxo = prefs!!.getString("MarkerRoxo", getString(R.string.roxo))
        val coresSet = prefs!!.getStringSet("coresCustom", HashSet<String>())
        val catMarks = ArrayList<String>(coresSet!!)
        var i = 0
        val max = catMarks.size - 1
        // An empty "coresCustom" set gives max = -1, so the loop is skipped; otherwise it visits
        // indices 0..max exactly once.
        if (max >= 0) {
            do {
                // A custom marker's label defaults to its own hex string until renamed under
                // "namemarker_<hex>".
                val editString = prefs!!.getString("namemarker_" + catMarks[i], catMarks[i])
                try {
                    // Color.parseColor throws on a malformed hex, so a bad custom entry is skipped
                    // and the remaining entries still load.
                    val colorResId = Color.parseColor("#" + catMarks[i])
                    markerList.add(ColorItem(catMarks[i], colorResId, editString, false, false))
                } catch (e: Exception) {
                }
                val temp = i
                i++
                if (temp == max) break
            } while (true)
        }
        markerList.add(ColorItem("amarelo", resources.getColor(R.color.anotacoes_bible_offline_amarelo), amarelo, false, false))
        markerList.add(ColorItem("vermelho", resources.getColor(R.color.anotacoes_bible_offline_vermelho), vermelho, false, false))
        markerList.add(ColorItem("verde", resources.getColor(R.color.anotacoes_bible_offline_verde), verde, false, false))
        markerList.add(ColorItem("azul", resources.getColor(R.color.anotacoes_bible_offline_azul), azul, false, false))
        markerList.add(ColorItem("laranja", resources.getColor(R.color.anotacoes_bible_offline_laranja), laranja, false, false))
        markerList.add(ColorItem("rosa", resources.getColor(R.color.anotacoes_bible_offline_rosa), rosa, false, false))
        markerList.add(ColorItem("roxo", resources.getColor(R.color.anotacoes_bible_offline_roxo), roxo, false, false))
        markerList.add(ColorItem("more", resources.getColor(R.color.white), getString(R.string.more), true, false))

        val recyclerView = mainView.findViewById<RecyclerView>(ViewIds.colorRecycler)

        // Applies the tapped marker colour to every selected verse
        class LambdaColorAdapter(val fragment: MainNewFragment) : Function2<ColorItem?, Int, Unit> {
            override fun invoke(colorItem: ColorItem?, position: Int) {
                // These keep the values from the last selected verse visited; the snackbar text
                // and the rename dialog below read them after the loop.
                var nomecormas = ""
                var nomeNoPrefs = ""
                try {
                    // Assint que altera os versiculos
                    val listVerseMarcados = ArrayList<String>()
                    val listTextMarcados = ArrayList<String>()
                    // With an empty chapter this is -1, so no verse is visited and nothing is
                    // marked.
                    val countVerseOrder = getChapterCount() - 1
                    var showSnack = false
                    // next free slot in the lists handed to the colour picker
                    var countMarcados = 0
                    if (countVerseOrder >= 0) {
                        var i = 0
                        do {
                            // A 1 in the verse-order array marks a verse the user has selected;
                            // only those verses are touched.
                            if (getVerseOrder()[i] == 1) {
                                showSnack = true
                                when {
                                    colorItem!!.nomeCor!! == "amarelo" -> {
                                        loadChapter( "amarelo", i)
                                        nomeNoPrefs = "MarkerAmarelo"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.amarelo)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "azul" -> {
                                        loadChapter( "azul", i)
                                        nomeNoPrefs = "MarkerAzul"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.azul)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "verde" -> {
                                        loadChapter( "verde", i)
                                        nomeNoPrefs = "MarkerVerde"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.verde)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "vermelho" -> {
                                        loadChapter( "vermelho", i)
                                        nomeNoPrefs = "MarkerVermelho"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.vermelho)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "laranja" -> {
                                        loadChapter( "laranja", i)
                                        nomeNoPrefs = "MarkerLaranja"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.laranja)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "rosa" -> {
                                        loadChapter( "rosa", i)
                                        nomeNoPrefs = "MarkerRosa"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.rosa)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "roxo" -> {
                                        loadChapter( "roxo", i)
                                        nomeNoPrefs = "MarkerRoxo"
                                        nomecormas = prefs?.getString(nomeNoPrefs, getString(R.string.roxo)).toString()
                                    }
                                    colorItem!!.nomeCor!! == "more" -> {
                                        showSnack = false
                                        // "more" colours nothing here; it only gathers the
                                        // selected verses' numbers and texts. countMarcados always
                                        // equals the list size, so each add appends.
                                        listVerseMarcados.add(countMarcados, verseList!![i].versiculo)
                                        listTextMarcados.add(countMarcados, verseList!![i].texto)
                                        System.out.println("Tadeu Entrei More 2")
                                        countMarcados++
                                    }
                                    else -> {
                                        // Custom colours are stored under their hex name, and
                                        // their label key matches the "namemarker_" key read in
                                        // loadMarkers.
                                        loadChapter( colorItem!!.nomeCor.toString(), i)
                                        val corMarker = "namemarker_" + colorItem!!.nomeCor
                                        nomeNoPrefs = corMarker
                                        nomecormas = prefs?.getString(corMarker, colorItem!!.nomeCor).toString()
                                    }
                                }
                                // When selButton is set, the colour just applied is overwritten
                                // with "transparent" and no snackbar is shown.
                                if (colorItem!!.selButton) {
                                    loadChapter( "transparent", i)
                                    showSnack = false
                                }
                            }
                            val temp = i
                            i++
                            if (temp == countVerseOrder) break
                        } while (true)
                    }
                    // The extras are filled from the current selection before the loop below
                    // resets every flag to 0.
                    if (colorItem!!.nomeCor!! == "more") {
                        System.out.println("Tadeu Entrei More 3")
                        fragment.hideControls()
                        fragment.refreshUi()
                        val intent = Intent(activity, CoresNew::class.java)
                        intent.putExtra("radif", getVerseOrder())
                        intent.putExtra("livrod", getBookName())
                        intent.putExtra("capd", getChapter())
                        intent.putExtra("versiculoArray", listVerseMarcados.toTypedArray())
                        intent.putExtra("textoArray", listTextMarcados.toTypedArray())
                        startActivity(intent)
                        System.out.println("Tadeu Entrei More 4")
                        showSnack = false
                    }

                    fragment.adapter2!!.notifyDataSetChanged()

                    // Clears the whole selection so the next tap starts from an empty set.
                    val countVerseOrder2 = getChapterCount() - 1
                    if (countVerseOrder2 >= 0) {
                        var i2 = 0
                        do {
                            getVerseOrder()[i2] = 0
                            val temp = i2
                            i2++
                            if (temp == countVerseOrder2) break
                        } while (true)
                    }
                    fragment.hideControls()
                    fragment.refreshUi()
                    // Marks have changed, so a backup of app data is requested.
                    backupManager!!.dataChanged()
                    // The snackbar appears only when a named colour was applied; "more" and
                    // selButton both turn it off.
                    if (showSnack) {
                        val snack = Snackbar.make(fragment.mainView.findViewById<CoordinatorLayout>(ViewIds.snack), String.format(getString(R.string.snackmarkertext), nomecormas), Snackbar.LENGTH_LONG)
                                .setActionTextColor(Color.WHITE)
                        // The snackbar action lets the user rename the marker that was just
                        // applied.
                        snack.setAction(getString(R.string.eanotacoes_editar)) { v ->
                            val builder = AlertDialog.Builder(requireActivity())
                            builder.setTitle(getString(R.string.editmarker))
                            val inflater = layoutInflater
                            val dialogMacador = inflater.inflate(R.layout.coresnewdialog, null)
                            val categoryEditText = dialogMacador.findViewById<EditText>(R.id.categoryEditText)
                            builder.setView(dialogMacador)
                            categoryEditText.setText(nomecormas)
                            builder.setPositiveButton(getString(R.string.save)) { dialog, _ ->
                                val newCategory = categoryEditText.text
                                // A blank name is rejected: an error is shown, the dialog closes
                                // and nothing is saved.
                                if (newCategory.isBlank()) {
                                    categoryEditText.error = getString(R.string.new_macador_color)
                                    val snackbar = Snackbar.make(fragment.mainView.findViewById<CoordinatorLayout>(ViewIds.snack), getString(R.string.new_macador_color), Snackbar.LENGTH_LONG)
                                    snackbar.show()
                                    dialog.dismiss()
                                }
                                else {
                                    // A custom label is written only if its hex is still present
                                    // in "coresCustom"; a built-in label is written straight to
                                    // its own key.
                                    if (nomeNoPrefs.contains("namemarker_")) {
                                        val coresSet = prefs!!.getStringSet("coresCustom", HashSet<String>())
                                        val catMarks = ArrayList<String>(coresSet!!)
                                        val editStringnew = nomeNoPrefs
                                        var i = 0
                                        val max = catMarks.size - 1
                                        if (max >= 0) {
                                            do {
                                                if (editStringnew == "namemarker_" + catMarks[i]) {
                                                    prefsEditor!!.putString("namemarker_" + catMarks[i], newCategory.toString())
                                                }
                                                val temp = i
                                                i++
                                                if (temp == max) break
                                            } while (true)
                                        }
                                    }
                                    else {
                                        prefsEditor!!.putString(nomeNoPrefs, newCategory.toString())
                                    }
                                    // commit() writes synchronously, before the dialog closes.
                                    prefsEditor!!.commit()
                                    dialog.dismiss()
                                }
                            }
                            builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
                                dialog.cancel()
                            }
                            builder.show()
                        }.show()
                    }
                } catch (e: Exception) {
                    System.out.println("Tadeu " + e.localizedMessage)
                }
            }
        }

        // Each tap on a colour in the list calls LambdaColorAdapter.invoke with the tapped item
        // and its position.
        recyclerView.adapter = ColorAdapter(markerList, requireContext(), LambdaColorAdapter(this))
    }
}
