/*
 * Builds the search results once, in onCreate. It reads the hymnal code and the query from
 * preferences, queries the table named by that code and turns each row into a list item with a
 * numbered badge. It keeps the hymn ids in a list whose positions match the adapter's. A tap looks
 * up the id at the tapped position, stores it and opens the hymn screen.
 */
package com.pelnevio.hinario

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.bible.ui.BookListAdapter
import app.bible.ui.ItemData
import app.bible.ui.LetterDrawable
import app.database.HinarioDatabaseHelper

/**
 * Hymns of the chosen hymnal (prefs "hino") whose title or text contains the query that
 * HinarioBuscaActivity stored in "textpesq" (searched when "realpesq" is set). A tap stores the
 * hymn's id as "hinoid" and opens HinarioMainActivity.
 */
class HinarioBuscaResultActivity : AppCompatActivity() {

    /**
     * Entry i is the id of list row i. It is filled in the same loop as the items, so the
     * positions always line up.
     */
    private val ids = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("Options", MODE_PRIVATE)
        val mode = prefs.getInt("modo", 0)
        if (mode >= 1) {
            setTheme(AppUtils.themeFor(mode, true))
        }
        setContentView(com.pelnevio.bibleoffline_ko.hinario.R.layout.fragment_hinario_tab_main)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val hino = prefs.getString("hino", "cc") ?: "cc"
        val query = prefs.getString("textpesq", "") ?: ""
        title = query

        val items = ArrayList<ItemData>()
        // When "realpesq" is false, no query runs and the list stays empty.
        if (prefs.getBoolean("realpesq", false)) {
            val database = HinarioDatabaseHelper(this)
            database.createDataBase()
            database.openDataBase()
            // The query is wrapped in % on both sides, so it matches anywhere in the title or
            // text. Rows come back in id order, so the list follows the hymn numbers.
            val cursor = database.writableDatabase.query(hino, arrayOf("titulo", "id"),
                    "titulo LIKE ? OR texto LIKE ?", arrayOf("%$query%", "%$query%"), null, null, "id ASC")
            val color = AppUtils.getColorAttr(this, com.pelnevio.bibleoffline_ko.R.attr.colorPrimaryDark)
            while (cursor.moveToNext()) {
                val listItem = ItemData()
                // These are the same character replacements HinarioMainActivity applies to the
                // title.
                listItem.title = cursor.getString(0).replace("\uFFFD", "à").replace("c\u0327", "ç")
                // Column 1 is the id, so hymn 42 shows "42" on its badge.
                listItem.background = LetterDrawable(cursor.getInt(1).toString(), color)
                items.add(listItem)
                ids.add(cursor.getInt(1))
            }
            cursor.close()
            database.close()
        }

        val list = findViewById<RecyclerView>(com.pelnevio.bibleoffline_ko.hinario.R.id.myList)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = BookListAdapter(items) { _, position ->
            prefs.edit().putInt("hinoid", ids[position]).commit()
            startActivity(Intent(this, HinarioMainActivity::class.java))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow acts like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
