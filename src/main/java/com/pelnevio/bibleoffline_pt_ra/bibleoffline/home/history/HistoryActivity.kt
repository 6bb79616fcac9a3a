package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray

/**
 * Tela que exibe o histórico de leitura
 * O histórico está salvo no campo "history" do SharedPreference
 * O formato do campo é uma string do jsonarray em que cada item possui o formato: "livro"@"cap"@"versiculo"@"data"
 * "data" é a data de leitura em unixtime
 * Ao limpar todo o histórico, os itens são gravados com um quinto campo ("@1"), o que permite desfazer a limpeza.
 * Itens com esse quinto campo aparecem vazios na lista
 */
class HistoryActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var context: Context? = null

    lateinit var books: Array<String?>
    lateinit var chapters: Array<Int?>
    lateinit var versions: Array<Int?>
    lateinit var bookShortNames: Array<String?>
    lateinit var entries: Array<String?>
    lateinit var labels: Array<String?>
    lateinit var adapter: ArrayAdapter<String?>
    lateinit var listView: ListView
    private var historyJson: String? = null
    private var itemCount = 0

    private var bibleVersion: String? = null
    private var mode = 0
    private var backupHistory: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs!!.edit()
        context = this

        // Coloca no SharedPreference o nome da classe para controle
        val tam = prefs!!.getInt("tfragment_size", 0)
        // Appends this class name at index tam and bumps the counter. commit() writes
        // synchronously, so the count is stored before the screen continues.
        prefsEditor!!.putString("tfragment_" + tam, this.javaClass.simpleName)
        prefsEditor!!.putInt("tfragment_size", tam + 1)
        prefsEditor!!.commit()

        prefs!!.getBoolean("compra_noads", false)

        // The default holds twenty entries in the same four-field shape, so the list is never
        // empty before anything is stored.
        historyJson = prefs!!.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]")

        // Obtém qual versão da biblia está sendo utilizada
        bibleVersion = prefs!!.getString("versaob", getString(R.string.versaob))

        bookShortNames = AppUtils.localizedBookNames(bibleVersion, context)

        // Carrega a opção do modo
        mode = prefs?.getInt("modo", 0)!!
        // The theme must be set before setContentView so the inflated views use it.
        if (mode >= 1) {
            setTheme(AppUtils.themeResource(mode, true))
        }

        setContentView(R.layout.history_new)
        setTitle(getString(R.string.history))

        loadHistory()
        adapter = ArrayAdapter(this, R.layout.list_history, labels)
        findViewById<ListView>(R.id.mylist).adapter = adapter

        listView = findViewById<View>(R.id.mylist) as ListView
        listView!!.isTextFilterEnabled = true
        listView!!.setOnItemClickListener { parent, view, position, id -> onBookSelected(parent, view, position, id) }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.history, menu)

        if (AppUtils.isLightTheme(mode)) {
            var i = 0
            val icountI = menu?.size() ?: 0
            while (i < icountI) {
                val icon = menu?.getItem(i)?.icon
                if (icon != null) {
                    // mutate() keeps the tint from changing the same drawable where it is shared
                    // elsewhere.
                    icon.mutate()
                    icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
                i++
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var continueNavigation = true

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.erasehistory -> {
                // Salva no backup history pra poder desfazer o apagamento
                backupHistory = historyJson

                // Every stored entry gets a fifth "@1" field, so loadHistory blanks all rows while
                // the row count stays the same. backupHistory, set just above, keeps the previous
                // JSON for undo.
                prefsEditor!!.putString("history", "[\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\"]")
                prefsEditor!!.commit()

                // Mostra o snack bar para dar também a função "desfazer"
                Snackbar.make(findViewById<View>(R.id.rl1) as LinearLayout, getString(R.string.erasehistorysnack), Snackbar.LENGTH_LONG).setAction(getString(R.string.undo), View.OnClickListener { undoErase(it) }).show()

                // Carrega o novo histórico e atualiza as telas
                loadHistory()
                // A new adapter is needed because loadHistory replaced the labels array the old
                // adapter was bound to.
                adapter = ArrayAdapter(this, R.layout.list_history, labels)
                findViewById<ListView>(R.id.mylist).adapter = adapter


                adapter.notifyDataSetChanged()
            }
            else -> {
                continueNavigation = super.onOptionsItemSelected(item)
            }
        }

        return continueNavigation
    }

    /**
     * Carrega os registros do histórico para mostrar em tela
     */
    private fun loadHistory() {

        try {
            historyJson = prefs!!.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]")

            val jsonObject = JSONArray(historyJson)
            val jsonString = jsonObject.join(",")

            // Separa todos os históricos em itens, descartando os itens vazios do final
            entries = jsonString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // labels, books, chapters and versions are parallel arrays of this size, so a list
            // position indexes all four in onBookSelected.
            itemCount = entries.size

            labels = arrayOfNulls<String>(itemCount)
            books = arrayOfNulls<String>(itemCount)
            chapters = arrayOfNulls<Int>(itemCount)
            versions = arrayOfNulls<Int>(itemCount)

            // Obtém todos os dados do histórico e quebra no formato: "livro", "capitulo", "versiculo", "data"
            var oneHistory: Array<String>
            var oneOfTheEntries: String
            var j = 0
            while (j < itemCount) {
                oneOfTheEntries = entries[j]!!
                oneOfTheEntries = oneOfTheEntries.replace("\"", "")
                oneHistory = oneOfTheEntries.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // Itens com o quinto campo (histórico apagado) ficam vazios na lista
                if (oneHistory.size < 5) {
                    books[j] = oneHistory[0]
                    chapters[j] = oneHistory[1].toInt()
                    versions[j] = oneHistory[2].toInt()
                    // The label reads "<dd-MM-yyyy> - <short book name> <chapter>.<verse>".
                    labels[j] = formatDate(oneHistory[3].toLong()) + " - " + bookShortNames[AppUtils.indexOfBook(books[j])] + " " + chapters[j] + "." + versions[j]
                } else {
                    // Erased rows leave books, chapters and versions null at this index.
                    labels[j] = ""
                }
                j++
            }
        } catch (e: Exception) {
            Log.v("History: C", e.toString())
        }

    }


    private fun formatDate(timeInSec: Long): String {

        val calendar1 = Calendar.getInstance(Locale.ENGLISH)
        // The stored time is in seconds and Calendar takes milliseconds, so 1434724751 becomes
        // 1434724751000.
        calendar1.timeInMillis = timeInSec * 1000
        return DateFormat.format("dd-MM-yyyy", calendar1).toString()
    }

    /**
     * Atualiza o shared preferences com a passagem selecionada e abre a tela principal
     */
    private fun onBookSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        try {
            prefsEditor!!.putString("livro", books[position])
            // For an erased row these are null, so "cap" and "ver" keep their previous values.
            chapters[position]?.let { prefsEditor!!.putInt("cap", it) }
            versions[position]?.let { prefsEditor!!.putInt("ver", it) }
            prefsEditor!!.commit()
            // Tells the backup service that the preferences changed so they are included in the
            // next backup.
            backupManager!!.dataChanged()

            val escolheumenu = prefs?.getInt("escolheumenu", 1) ?: 1

            // Abre a tela principal conforme o tipo de menu escolhido
            val intent = Intent(this, YourAppMainActivity::class.java)
            // The default of 1 opens the drawer screen, and the intent built above is used only
            // for other values.
            if (escolheumenu == 1) {
                startActivity(Intent(this, YourAppMainActivityDrawer::class.java))
            } else {
                startActivity(intent)
            }
        } catch (e: Exception) {

        }

    }

    private fun undoErase(view: View) {
        try {
            // This runs only from the erase snackbar, so backupHistory already holds the list from
            // before that erase.
            prefsEditor!!.putString("history", backupHistory)
            prefsEditor!!.commit()

            // Carrega o novo histórico e atualiza as telas
            loadHistory()
            adapter = ArrayAdapter(this, R.layout.list_history, labels)
            findViewById<ListView>(R.id.mylist).adapter = adapter

            adapter.notifyDataSetChanged()
        } catch (e: Exception) {

        }

    }
}
