/*
 * Shows one help page chosen by the tipoID extra. onCreate applies the saved theme, then reads the
 * same index from the titles array and the texts array. The title goes to both the action bar and
 * the header, and the text is rendered from HTML by toSpanned.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_ko.R

/**
 * "How it works" pages of the teacher hub. The extra tipoID is the menu row that opened it (0 or
 * 1, SalMainActivity); it picks the page title from sal_menu_titulos and the text from
 * sal_usar_textos.
 */
class SalUsarctivity : AppCompatActivity() {

    private var modo = 0

    /**
     * Uses the flag form of Html.fromHtml from API 24 (N) on, and the deprecated one-argument form
     * below that.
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

        val prefs = getSharedPreferences("Options", 0)
        modo = prefs.getInt("modo", 0)
        if (modo >= 1) setTheme(AppUtils.themeFor(modo, true))
        setContentView(R.layout.activity_sal_usar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra opens page 0.
        val tipoID = intent.extras?.getInt("tipoID", 0) ?: 0
        val titulos = resources.getStringArray(R.array.sal_menu_titulos)
        val textos = resources.getStringArray(R.array.sal_usar_textos)

        // tipoID must be a valid index in both arrays; any other value makes the array lookup
        // throw.
        title = titulos[tipoID]
        findViewById<TextView>(R.id.salUsarTitle).text = titulos[tipoID]
        findViewById<TextView>(R.id.salUsarText).text = toSpanned(textos[tipoID])
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow acts as back.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
