package com.pelnevio.hinario

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import app.database.HinarioDatabaseHelper

/**
 * One hymn: the hymnal in prefs "hino" (table name, default "cc") and the hymn number in
 * "hinoid" (its id, 1..N), as the hymn lists store them before opening this screen.
 */
class HinarioMainActivity : AppCompatActivity() {

    private var database: HinarioDatabaseHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("Options", MODE_PRIVATE)
        val mode = prefs.getInt("modo", 0)
        if (mode >= 1) {
            setTheme(AppUtils.themeFor(mode, true))
        }
        setContentView(com.pelnevio.bibleoffline_ko.hinario.R.layout.dev_hinario_hino)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val hino = prefs.getString("hino", "cc") ?: "cc"
        val hinoid = prefs.getInt("hinoid", 1)
        var titulo = ""
        var texto = ""
        database = HinarioDatabaseHelper(this)
        database!!.createDataBase()
        database!!.openDataBase()
        val cursor = database!!.writableDatabase.query(hino, arrayOf("titulo", "texto"), "id = ?",
                arrayOf(hinoid.toString()), null, null, null)
        if (cursor.moveToFirst()) {
            // the same repair of broken accented characters as in the hymn lists
            titulo = cursor.getString(0).replace("\uFFFD", "à").replace("c\u0327", "ç")
            texto = cursor.getString(1) ?: ""
        }
        cursor.close()
        database!!.close()

        title = "$hinoid. $titulo"
        findViewById<TextView>(com.pelnevio.bibleoffline_ko.hinario.R.id.dev_hino_titulo).text = titulo
        findViewById<TextView>(com.pelnevio.bibleoffline_ko.hinario.R.id.dev_hino_texto).text = texto
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        database?.close()
        super.onDestroy()
    }
}
