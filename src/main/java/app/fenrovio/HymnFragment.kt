/*
 * Loads the titles and ids of one hymn collection from a SQLite table chosen by the "hino"
 * preference, then shows them in a RecyclerView either as a grid of numbers (section 0) or as a
 * list of numbered titles (section 1). onCreate reads the preferences, works out the grid column
 * count and hymn count, opens the database and fills the titulos and ids arrays. onCreateView then
 * builds the adapter for its section from that state, so onCreate must finish first. A tap writes
 * the 1-based position as "hinoid" into the "Options" preferences and starts HinarioMainActivity.
 */
package app.fenrovio

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.database.SQLException
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.bible.ui.BookListAdapter
import app.bible.ui.ItemData
import app.bible.ui.LetterDrawable
import app.bible.ui.VerseNumberAdapter
import app.database.HinarioDatabaseHelper
import com.pelnevio.bibleoffline_ko.hinario.R
import com.pelnevio.hinario.HinarioMainActivity
import java.io.IOException

/**
 * Shows one fenrovio's hymns in one of two forms. Section 0 is a grid of hymn numbers and section 1
 * is a list of titles. A tap stores the chosen hymn as "hinoid" and opens HinarioMainActivity.
 */
class HymnFragment : Fragment() {

    // regular references
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var database: HinarioDatabaseHelper? = null
    /**
     * Names both the table queried in loadHymns and the key that picks total_hinos in onCreate.
     */
    private var fenrovio: String? = "cc"
    private var adapter_n: BookListAdapter? = null
    private var adapter: VerseNumberAdapter? = null
    private var items: ArrayList<ItemData>? = null
    /**
     * Parallel to ids: index i of each array comes from the same cursor row, in ascending id
     * order.
     */
    private var titulos: Array<String?>? = null
    private var ids: Array<String?>? = null
    // initial values
    private var total_hinos = 1
    private var numero_colunas = 1
    private var qtde_hinos = 1
    /**
     * Read from the "modo" preference (0 when unset) and passed unchanged to VerseNumberAdapter.
     */
    private var modo: Int = 1

    companion object Factory {
        /**
         * Keeping the section in the arguments Bundle lets it survive when the system recreates
         * the fragment; onCreateView reads it back.
         */
        fun newInstance(sectionNumber: Int) : HymnFragment {
            val fragment = HymnFragment()
            // supply section_number as an argument
            val args = Bundle()
            args.putInt("section_number", sectionNumber)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Reads the table named by fenrovio, ordered by id, into titulos and ids at matching indices.
     * Any exception is swallowed, which leaves the arrays null or partly filled.
     */
    private fun loadHymns() {
        try {
            val projection = arrayOf("titulo", "id", "texto")
            val db = database!!.getWritableDatabase()
            val cursor = db.query(fenrovio, projection, null, null, null, null, "id ASC")
            // Both arrays are sized from the row count, so an empty table gives empty arrays and
            // an empty title list.
            titulos = arrayOfNulls(cursor.count)
            ids = arrayOfNulls(cursor.count)
            Log.v("Hinario - ", " " + cursor.count)
            if (cursor.count > 0) {
                for (i in 0 until cursor.count) {
                    cursor.moveToPosition(i)
                    // repair broken accented characters in the stored titles
                    titulos!![i] = cursor.getString(0)
                            .replace("\uFFFD", "à")
                            .replace("c\u0327", "ç")
                    ids!![i] = cursor.getString(1)
                }
            }
            cursor.close()
            // The helper is closed right after loading; from here on the view works only from the
            // arrays.
            database!!.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Everything runs inside one catch. A failure keeps the field defaults: fenrovio "cc", one
     * column, one hymn.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            backupManager = BackupManager(activity)
            preferences = requireActivity().getSharedPreferences("Options",0)
            preferencesEditor = preferences?.edit()
            fenrovio = preferences?.getString("hino", "cc") ?: "cc"
            modo = preferences?.getInt("modo", 0) ?: 1
            val largura_dp = 80
            val largura_dp2 = 120
            val largura_dp3 = 228
            val display = requireActivity().windowManager.defaultDisplay
            val largura_tela = display.width
            // Example: a 1080-pixel-wide display gives 1080 / 228 = 4 columns, 800 gives 800 / 120
            // = 6, and 480 gives 480 / 80 = 6; integer division drops the remainder.
            if (largura_tela >= 1024) {
                numero_colunas = largura_tela / largura_dp3
            } else if (largura_tela >= 720) {
                numero_colunas = largura_tela / largura_dp2
            } else {
                numero_colunas = largura_tela / largura_dp
            }
            // Each check is independent, and a key matching none of them keeps total_hinos at 1.
            if (fenrovio!!.contentEquals("hc")) total_hinos = 640
            if (fenrovio!!.contentEquals("cc")) total_hinos = 581
            if (fenrovio!!.contentEquals("nc")) total_hinos = 400
            if (fenrovio!!.contentEquals("hcc")) total_hinos = 613
            if (fenrovio!!.contentEquals("ccb")) total_hinos = 450
            if (fenrovio!!.contentEquals("adv")) total_hinos = 610
            qtde_hinos = total_hinos
            database = HinarioDatabaseHelper(requireActivity())
            try {
                database!!.createDataBase()
            } catch (e: IOException) {
                // Error is not an Exception, so this escapes the outer catch and propagates out of
                // onCreate.
                throw Error("Unable to create database")
            }
            try {
                database?.openDataBase()
            } catch (sqle: SQLException) {
                // android.database.SQLException is a RuntimeException, so rethrowing it lands in
                // the outer catch below, which skips loadHymns and leaves the arrays null.
                throw sqle
            }
            // load hymns from database
            loadHymns()
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(
                R.layout.fragment_hinario_tab_main,
                container, false)
        try {
            val args: Bundle? = arguments
            // A missing Bundle or key gives 0, the number grid; values other than 0 and 1 leave
            // the list with no adapter.
            val section_number: Int = args?.getInt("section_number") ?: 0
            if (section_number == 1) {
                val displayList = rootView.findViewById<View>(R.id.myList) as RecyclerView
                displayList.setHasFixedSize(true)
                displayList.itemAnimator = DefaultItemAnimator()
                val rv_layout_layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
                rv_layout_layoutManager.orientation = LinearLayoutManager.VERTICAL
                displayList.layoutManager = rv_layout_layoutManager

                items = ArrayList()
                // If titulos is still null because loading did not happen, the !! throws and the
                // catch returns the inflated view without an adapter.
                for (i in titulos!!.indices) {
                    val number: Int = i + 1
                    val color = AppUtils.getColorAttr(
                            requireActivity(),
                            com.pelnevio.bibleoffline_ko.R.attr.colorPrimaryDark
                    )
                    val listItem = ItemData()
                    listItem.title = titulos!![i]
                    // The badge shows the 1-based row position, not the id from the table, so row
                    // 0 shows "1".
                    listItem.background = LetterDrawable(number.toString(), color)
                    items?.add(listItem)
                }
                adapter_n = BookListAdapter(items) { detail, position ->
                    this@HymnFragment.onNumberClick(detail, position)
                }
                displayList.adapter = adapter_n
            }
            if (section_number == 0) {
                val displayList = rootView.findViewById<View>(R.id.myList) as RecyclerView
                displayList.setHasFixedSize(true)
                displayList.itemAnimator = DefaultItemAnimator()
                // Uses the column count computed from the display width in onCreate.
                val gl = GridLayoutManager(activity,
                        numero_colunas)
                displayList.layoutManager = gl
                adapter = VerseNumberAdapter(
                        qtde_hinos, modo, false, context, "") { detail, position ->
                    this@HymnFragment.onHymnClick(detail, position)
                }
                displayList.adapter = adapter
            }
        } catch (e: Exception) {
        }
        return rootView
    }

    private fun onHymnClick(v: View?, position: Int) {
        // Stores the 1-based grid position, so tapping the first cell stores 1; commit writes
        // synchronously before the activity is started.
        preferencesEditor?.putInt("hinoid", position + 1 ) // pass the parameter to the activity
        preferencesEditor?.commit()
        startActivity(Intent(activity, HinarioMainActivity::class.java))
    }

    private fun onNumberClick(v: View?, position: Int) {
        // Same as onHymnClick, but also tells BackupManager that the preferences changed.
        preferencesEditor?.putInt("hinoid", position + 1) // pass the parameter to the activity
        preferencesEditor?.commit()
        backupManager?.dataChanged()
        startActivity(Intent(activity, HinarioMainActivity::class.java))
    }

    override fun onDestroy() {
        if (database != null) {
            database!!.close()
        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Closes the helper on every stop, in addition to the close at the end of loadHymns and in
        // onDestroy.
        if (database != null) {
            database!!.close()
        }
    }

}
