/*
 * Lets the user highlight one or more Bible verses passed in the launching intent with a built-in
 * or custom colour. Each verse's colour is stored in the "Options" preferences under a key built
 * from book index, chapter and verse. onCreate reads preferences and extras, renders the title and
 * verse text, fills the marker spinner through setupMarkers, wires the colour picker, then
 * preloads a rewarded ad when ad removal was not bought. Picking a spinner entry applies a stored
 * colour to every verse and leaves. The save menu turns the picker colour into a named custom
 * marker, gated every other time by a rewarded ad, and every exit goes through onBackPressed,
 * which picks the return route from the extras captured in onCreate.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.bible.ui.AppUtils
import app.bible.ui.CategoryItem as ColorItem
import app.category.ui.CategoryArrayAdapter
import app.category.ui.OnItemClickListener
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.android.synthetic.main.coresnew.*

class CoresNew : AppCompatActivity(), OnItemClickListener {

    // Variaveis
    private var prefs: SharedPreferences? = null
    // A single editor taken from prefs is reused for every write; each write path commits right
    // after its puts.
    private var prefsEditor: SharedPreferences.Editor? = null
    // Notified after colours are removed so the backup service knows the preferences changed.
    private var backupManager: BackupManager? = null
    // Theme mode from the "modo" preference; 0 keeps the default theme, while 1 or more selects a
    // theme via AppUtils.themeFor and also drives text colours and menu icon tint.
    private var mode = 0
    // Null until onCreate; only true skips the rewarded-ad gate, and only false triggers ad
    // preloading.
    private var adsPurchased: Boolean? = null
    private var bibleVersion: String? = null
    private var analytics: FirebaseAnalytics? = null
    // Hex codes of user-made colours as saved under "coresCustom"; customColorList holds the same
    // codes in list form and must be kept in step with it.
    private var customColors: MutableSet<String>? = null
    private lateinit var customColorList: MutableList<String>
    // Plan extras passed back unchanged in the result Intent built by onBackPressed.
    private var planoNumber = 0
    private var planoPart = 0
    // True when launched from TextoBiblicoActivity; onBackPressed then reopens that activity at
    // livro, cap and ver instead of returning a plan result.
    private var fromBibleText = false
    // Latest loaded rewarded ad; null while loading, after a failed load and once an ad has been
    // shown.
    private var rewardedAd: RewardedAd? = null
    private var bookId: String = ""
    private var chapter: Int = 1
    // Spinner entries in fixed order: index 0 is a non-applying prompt, 1 to 7 are the built-in
    // colours, then come the custom colours; onItemClick relies on this order.
    private val markers: ArrayList<ColorItem> = ArrayList()
    // Verse numbers as strings, parallel to texts; every colour write loops over all of them.
    private var verses: Array<String> = emptyArray()
    private var texts: Array<String> = emptyArray()
    // Stays empty when there are no extras, which onBackPressed treats as a plan and answers with
    // a result rather than opening the main screen; a missing plan extra becomes "empty".
    private var plano: String = ""
    private var livro: String = "01O"
    private var cap: String = "1"
    private var ver: String = "1"

    // Accessors for other classes; the setters swap the references, so later writes in
    // saveCustomColor go to whichever collections were set last.
    fun getMode(): Int = mode
    fun getVerses(): Array<String> = verses
    fun getCustomColors(): MutableSet<String>? = customColors
    fun getCustomColorList(): MutableList<String> = customColorList
    fun setCustomColors(value: MutableSet<String>?) { customColors = value }
    fun setCustomColorList(value: MutableList<String>) { customColorList = value }

    // Remove todas as cores
    private fun removeAllColors(dialog: DialogInterface, id: Int) {
        // Deletes the stored colour of every verse using the same key shape as applyColor, then
        // leaves the screen. With a book index of 0, chapter 3 and verse "16" the key is
        // "cores_0_3_16". Any exception is printed and the screen stays open.
        try {
            for (ver in verses) {
                prefsEditor!!.remove("cores_" + AppUtils.bookIndex(bookId) + "_" + chapter + "_" + ver)
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
            }
            onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Cancel Dialog
    private fun cancelDialog(dialog: DialogInterface, id: Int) {
        // Used by the No button; no colour is removed.
        dialog.cancel()
    }

    // Listener Clickers
    private fun onColorChanged(color: Int) {
        println("Ana - cor trocada - " + Integer.toHexString(color))
        // Only previews the picked colour on the verse text; nothing is stored until the save menu
        // item runs. The text colour is chosen by AppUtils.textColorFor for that background and
        // the theme mode.
        coresText.setBackgroundColor(color)
        coresText.setTextColor(
            AppUtils.textColorFor(Integer.toHexString(color), this, mode)
        )
        val txtColor = java.lang.Integer.toHexString(color)
    }

    private fun onRemoveColorsClick(view: View) {
        showRemoveColorsDialog()
    }

    private fun onShareButtonClick(view: View) {
        onShareClick()
    }

    // Apply color as String
    private fun applyColor(color: String, ver: String) {
        // color is either a built-in name such as "amarelo" or a hex code like "ff336699";
        // AppUtils.backgroundColorFor turns both into a displayable colour, and the same string is
        // what gets stored.
        coresText.setBackgroundColor(
            AppUtils.backgroundColorFor(color, applicationContext)
        )
        // The key is per book index, chapter and verse, so each verse keeps its own colour and a
        // later write replaces an earlier one.
        prefsEditor!!.putString("cores_" + AppUtils.bookIndex(bookId) + "_" + chapter + "_" + ver, color)
        prefsEditor!!.commit()
        // Analytics is best effort: a failure to log the highlight is swallowed and the colour
        // stays saved.
        try {
            val params = Bundle()
            params.putString("color", color)
            // item_id uses the raw bookId rather than the book index, e.g. "01O_3_16".
            params.putString("item_id", "$bookId" + "_" + chapter + "_" + ver)
            params.putString("versionsid", bibleVersion)
            analytics!!.logEvent("highlightverse", params)
        } catch (ex: Exception) {}
    }

    private fun saveCustomColor(categoryEditText: EditText, dialog: DialogInterface, id: Int) {
        val categoryText = categoryEditText.text
        // Integer.toHexString drops leading zeros, so an opaque colour gives eight digits such as
        // "ff336699", which setupMarkers later turns into "#ff336699" for Color.parseColor.
        val color = java.lang.Integer.toHexString(color_picker_view.selectedColor)
        var error = false
        // A blank name rejects the whole save: nothing is stored, the dialog closes and a Snackbar
        // repeats the hint.
        if (categoryText.isBlank()) {
            categoryEditText.error = getString(R.string.new_macador_color)
            error = true
        }
        if (!error) {
            for (ver in verses) {
                applyColor(color, ver)
            }
            // The marker's display name is stored under "namemarker_" plus the hex code, which
            // setupMarkers reads back.
            prefsEditor!!.putString("namemarker_$color", categoryText.toString())
            prefsEditor!!.commit()
            // Saving an existing hex keeps one entry in the set, while the list gains a duplicate
            // until it is rebuilt from the re-read set below.
            customColors!!.add(color)
            customColorList.add(color)
            prefsEditor!!.putStringSet("coresCustom", customColors)
            prefsEditor!!.commit()
            // Re-reading the set and rebuilding the list keeps both collections matching what was
            // written.
            customColors = prefs!!.getStringSet("coresCustom", HashSet())
            customColorList = ArrayList(customColors!!)
            dialog.dismiss()
            // Leaves right after saving; the new marker shows in the spinner the next time
            // setupMarkers runs.
            onBackPressed()
        } else {
            Snackbar.make(
                rootViewCores,
                getString(R.string.new_macador_color), Snackbar.LENGTH_LONG
            ).show()
            dialog.dismiss()
        }
    }

    private fun onRetryAdClick(dialog: DialogInterface, id: Int) {
        // Cancelling the name dialog starts loading a fresh ad so a later request can use it.
        retryRewardedAd()
        dialog.cancel()
    }

    private fun onRewardDialogYes(dialog: DialogInterface, id: Int) {
        // Callbacks are attached before show(). If the ad cannot be shown or was not loaded yet,
        // the user still gets the name dialog, so an ad failure does not block the custom colour.
        if (rewardedAd != null) {
            rewardedAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d(logTag, "Ad was dismissed.")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d(logTag, "Ad failed to show.")
                    showEditMarkerDialog()
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(logTag, "Ad showed fullscreen content.")
                    // A rewarded ad is shown once, so the reference is dropped as soon as it
                    // appears; the next gate either finds a reloaded ad or falls through to the
                    // dialog.
                    rewardedAd = null
                }
            }
            // When the ad shows, the name dialog opens only from the reward callback; dismissing
            // the ad before earning the reward does not open it.
            rewardedAd?.let { ad ->
                ad.show(this@CoresNew) { rewardItem -> onRewardEarned(rewardItem) }
            }
        } else {
            Log.d(logTag, "The rewarded ad wasn't ready yet.")
            showEditMarkerDialog()
        }
    }

    private fun onRewardEarned(rewardItem: RewardItem) {
        showEditMarkerDialog()
    }

    // Remover cores dialog
    fun showRemoveColorsDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.eanotacoes_apagar))
            .setMessage(getString(R.string.removecolors))
            .setPositiveButton(android.R.string.yes) { dialog, id -> removeAllColors(dialog, id) }
            .setNegativeButton(android.R.string.no) { dialog, id -> cancelDialog(dialog, id) }
            .show()
    }

    // Criar novo marker
    fun onNewMarkerRequested() {
        // The gate depends on how many custom colours exist. With 0 or 2 saved the dialog opens
        // directly; with 1 or 3, only buyers of ad removal skip the reward dialog. A null set
        // counts as 0.
        when {
            (customColors?.size ?: 0) % 2 == 0 -> showEditMarkerDialog()
            adsPurchased == true -> showEditMarkerDialog()
            else -> showRewardDialog()
        }
    }

    fun setupColorPicker() {
        // Wired after setupMarkers in onCreate; each picker change only updates the preview.
        color_picker_view.addOnColorChangedListener { color -> onColorChanged(color) }
    }

    fun setupMarkers() {
        // Built-in marker names can be renamed through these preference keys; the string resources
        // are the fallback.
        val yellow = prefs?.getString("MarkerAmarelo", getString(R.string.amarelo))
        val red = prefs?.getString("MarkerVermelho", getString(R.string.vermelho))
        val green = prefs?.getString("MarkerVerde", getString(R.string.verde))
        val blue = prefs?.getString("MarkerAzul", getString(R.string.azul))
        val orange = prefs?.getString("MarkerLaranja", getString(R.string.laranja))
        val pink = prefs?.getString("MarkerRosa", getString(R.string.rosa))
        val purple = prefs?.getString("MarkerRoxo", getString(R.string.roxo))
        // Entry 0 is the transparent prompt that onItemClick ignores.
        markers.add(ColorItem(
            getString(R.string.new_aplicar_marcador),
            resources.getColor(R.color.fui_transparent), ""))
        markers.add(ColorItem(
            yellow, resources.getColor(R.color.anotacoes_bible_offline_amarelo), ""))
        markers.add(ColorItem(
            red, resources.getColor(R.color.anotacoes_bible_offline_vermelho), ""))
        markers.add(ColorItem(
            green, resources.getColor(R.color.anotacoes_bible_offline_verde), ""))
        markers.add(ColorItem(
            blue, resources.getColor(R.color.anotacoes_bible_offline_azul), ""))
        markers.add(ColorItem(
            orange, resources.getColor(R.color.anotacoes_bible_offline_laranja), ""))
        markers.add(ColorItem(
            pink, resources.getColor(R.color.anotacoes_bible_offline_rosa), ""))
        markers.add(ColorItem(
            purple, resources.getColor(R.color.anotacoes_bible_offline_roxo), ""))
        // A new HashSet copy is kept so that add() in saveCustomColor changes this copy, not the
        // set instance returned by prefs.
        customColors = HashSet(prefs?.getStringSet("coresCustom", HashSet())!!)
        customColorList = ArrayList(customColors!!)
        // Each custom code becomes an entry named from "namemarker_<code>". A code that
        // Color.parseColor rejects is skipped, and because onItemClick reads codColor from markers
        // by position, the skip does not shift any mapping.
        for (i in customColorList.indices) {
            try {
                val name = prefs!!.getString("namemarker_" + customColorList[i], "Marcador Teste")
                markers.add(ColorItem(
                    name,
                    Color.parseColor("#" + customColorList[i]),
                    customColorList[i]
                ))
            } catch (ignore: Exception) {}
        }
        // The activity passes itself as OnItemClickListener, so selections arrive in onItemClick.
        val categoryArrayAdapter = CategoryArrayAdapter(
            this,
            R.layout.anotacoes_new_spinner,
            R.id.txt, markers, this, mode, false)
        markerSpinner.adapter = categoryArrayAdapter
    }

    fun loadRewardedAd() {
        // Loading is asynchronous: the result lands in rewardedAd later, so an early tap on Yes
        // may still find it null.
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, getString(R.string.banner_game), adRequest, object: RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d(logTag, loadAdError.message)
                rewardedAd = null
            }
            override fun onAdLoaded(rewardedAdInstance: RewardedAd) {
                Log.d(logTag, "Ad was loaded.")
                rewardedAd = rewardedAdInstance
            }
        })
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        println("Ana - Entrei aqui " + markers[position].name + " " + position)
        // Position 0 is the prompt row and applies nothing.
        if (position == 0) {
            return
        }
        if (position > 0) {
            for (j in verses.indices) {
                // Positions 1 to 7 store the built-in colour names in the order setupMarkers added
                // them; from 8 on, the entry's own hex code is stored.
                when (position) {
                    1 -> applyColor("amarelo", verses[j])
                    2 -> applyColor("vermelho", verses[j])
                    3 -> applyColor("verde", verses[j])
                    4 -> applyColor("azul", verses[j])
                    5 -> applyColor("laranja", verses[j])
                    6 -> applyColor("rosa", verses[j])
                    7 -> applyColor("roxo", verses[j])
                    else -> applyColor(markers[position].codColor, verses[j])
                }
            }
            // Fecha o spinner simulando a tecla voltar
            parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            // After the colour is written the screen leaves, which also returns the plan result
            // when one is expected.
            onBackPressed()
        }
    }

    fun retryRewardedAd() {
        loadRewardedAd()
    }

    private val logTag = "Admob"

    // Share color text
    fun onShareClick() {
        // Shares the title line and the verse text as plain text, e.g. "Book 3:16-18" followed by
        // the verses; a failure to start the chooser is ignored.
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        val shareMessage = String.format("%s\n%s",
            titleText.text,
            coresText.text)
        share.putExtra(Intent.EXTRA_TEXT, shareMessage)
        try {
            startActivity(Intent.createChooser(share, getString(R.string.share)))
        } catch (ignore: Exception) {}
    }

    override fun onBackPressed() {
        if (fromBibleText) {
            // 0x00010000 is Intent.FLAG_ACTIVITY_NO_ANIMATION, so the verse screen reopens without
            // a transition.
            val i = Intent(this, TextoBiblicoActivity::class.java)
            i.putExtra("bibleoffline.sal.LIVRO", livro)
            i.putExtra("bibleoffline.sal.CAP", cap)
            i.putExtra("bibleoffline.sal.VER", ver)
            i.addFlags(0x00010000)
            startActivity(i)
        } else {
            // The main screen variant depends on "escolheumenu": 1, also the default, opens the
            // drawer version, and any other value opens the plain one.
            if (plano == "empty") {
                var escolheumenu = prefs?.getInt("escolheumenu", 1) ?: 1
                var intent = Intent(this, YourAppMainActivity::class.java)
                if (escolheumenu == 1) intent = Intent(this, YourAppMainActivityDrawer::class.java)
                startActivity(intent)
            } else {
                val returnIntent = Intent()
                returnIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, plano)
                returnIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, planoNumber)
                returnIntent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, planoPart)
                try {
                    // veredit carries the first verse as a number; if verses is empty or not
                    // numeric the extra is left out and the result is still sent.
                    returnIntent.putExtra("veredit", verses[0].toInt())
                } catch (ignore: Exception) {}
                setResult(RESULT_OK, returnIntent)
            }
        }
        // Runs on every route, so the activity finishes after starting or answering the next
        // screen.
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager= BackupManager(this)
        // configuração do aplicativo - preferências
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        adsPurchased = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)!!
        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))
        // The theme must be set before setContentView so the inflated views pick it up.
        if (mode >= 1)	setTheme(AppUtils.themeFor(mode, true))
        setContentView(R.layout.coresnew)
        // obtain the firebase analytics
        analytics = FirebaseAnalytics.getInstance(this)
        // nomes dos livros
        val bibleBooks = AppUtils.bookNames(bibleVersion, applicationContext)
        // obter informacoes selecionadas pelo usuario
        val extra = intent.extras
        if (extra != null) {
            // Extras carry the book id, chapter, and parallel verse and text arrays; the arrays
            // are required, and a missing one throws.
            bookId = extra.getString("livrod", "01O")
            chapter = extra.getInt("capd", 1)
            setRadifs(extra.getIntArray("radif")!!)
            verses = extra.getStringArray("versiculoArray")!!
            texts = extra.getStringArray("textoArray")!!
            // The title and text are built incrementally. For verses 16, 17 and 18 the title ends
            // as "…3:16-18" and the text as "16. a 17. b 18. c"; only the first verse's saved
            // colour is shown.
            for (i in texts.indices) {
                if (i == 0) {
                    titleText.text = String.format(
                        "%s %d:%s",
                        bibleBooks[AppUtils.bookIndex(bookId)],
                        chapter,
                        verses[i])
                    coresText.text = String.format(
                        "%s. %s",
                        verses[i], texts[i])
                    // The colour falls back to "transparent" when the first verse has none stored.
                    coresText.setBackgroundColor(
                        AppUtils.backgroundColorFor(
                            prefs!!.getString("cores_" + AppUtils.bookIndex(bookId) + "_" + chapter + "_" + verses[i], "transparent"),
                            applicationContext))
                    coresText.setTextColor(
                        AppUtils.textColorFor(prefs!!.getString("cores_" + AppUtils.bookIndex(bookId) + "_" + chapter + "_" + verses[i], "transparent"),
                            applicationContext, mode))
                } else {
                    val textWithoutRange = coresText.text
                    titleText.text = String.format(
                        "%s %d:%s-%s",
                        bibleBooks[AppUtils.bookIndex(bookId)],
                        chapter,
                        verses[0],
                        verses[i])
                    coresText.text = String.format(
                        "%s %s. %s",
                        textWithoutRange, verses[i], texts[i])
                }
            }
            fromBibleText = extra.getBoolean("bibleoffline.sal.BOL", false)
            if (fromBibleText) {
                livro = extra.getString("bibleoffline.sal.LIVRO", "01O")
                cap = extra.getString("bibleoffline.sal.CAP", "1")
                ver = extra.getString("bibleoffline.sal.VER", "1")
            } else {
                // Plan extras are read only when the screen was not opened from the verse screen.
                planoNumber = extra.getInt(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB, 0)
                plano = extra.getString(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "empty")
                planoPart = extra.getInt(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER, 0)
                extra.getInt(ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL, 0)
            }
        }
        // The button with id backButton opens the remove-colours confirmation rather than going
        // back.
        findViewById<ImageButton>(R.id.backButton).setOnClickListener { view: View -> onRemoveColorsClick(view)}
        findViewById<ImageButton>(R.id.shareButton).setOnClickListener { view: View -> onShareButtonClick(view) }
        setupMarkers()
        setupColorPicker()

        // Load ads ou reward
        if (adsPurchased == false) {
            retryRewardedAd()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_save, menu)
        // Apply white icons
        if (AppUtils.isLightTheme(mode)) {
            for (j in 0 until menu.size()) {
                val drawable = menu.getItem(j).icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(this, R.color.white),
                        PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return when (id) {
            R.id.save -> {
                val color = java.lang.Integer.toHexString(color_picker_view.selectedColor)
                // Rejects "ffffffff" (opaque white), "ffffff" (white with zero alpha) and "0"
                // (fully transparent black, as toHexString drops leading zeros).
                if (color == "ffffffff" || color == "ffffff" || color == "0") {
                    Snackbar.make(
                        rootViewCores,
                        getString(R.string.new_macador_branco), Snackbar.LENGTH_LONG
                    ).show()
                } else {
                    onNewMarkerRequested()
                }
                true
            }
            // The toolbar up arrow follows the same routes as back.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    fun showEditMarkerDialog() {
        // Name dialog: Save passes the typed name to saveCustomColor, and Cancel reloads an ad.
        val editDialog = AlertDialog.Builder(this)
        editDialog.setTitle(getString(R.string.editmarker))
        val inflate = layoutInflater
        val dialogLayout = inflate.inflate(R.layout.coresnewdialog, null)
        val categoryEditText = dialogLayout.findViewById<View>(R.id.categoryEditText) as EditText
        editDialog.setView(dialogLayout)
        editDialog.setPositiveButton(getString(R.string.save)) { dialogInterface, i ->
            saveCustomColor(categoryEditText,
                dialogInterface,
                i)
        }
        editDialog.setNegativeButton(android.R.string.cancel) { dialogInterface, i ->
            onRetryAdClick(dialogInterface,
                i)
        }
        editDialog.show()
    }

    fun showRewardDialog() {
        // Yes tries the rewarded ad; No closes the dialog without creating a marker.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.reward_cores_dialog_subtitle))
            .setMessage(getString(R.string.reward_cores_dialog_title))
            .setPositiveButton(R.string.yes) { dialog, id ->
                onRewardDialogYes(dialog, id)
            }
            .setNegativeButton(R.string.no) { dialog, id ->
                onRewardDialogNo(dialog, id)
            }
            .show()
    }

    private fun onRewardDialogNo(dialog: DialogInterface, id: Int) {
        // No action needed
    }

    fun setRadifs(radifs: IntArray) {
    }
}
