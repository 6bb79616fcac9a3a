/*
 * Shows the hymnal home screen for the hymnal code kept in the "Options" preferences. onCreate
 * applies the chosen theme, keeps the hymnal code in a field and links a TabLayout to a ViewPager
 * fed by HymnPagerAdapter. The menu's search item opens HinarioBuscaActivity. onRestart compares
 * the stored code with that field, so the field must be set in onCreate before any return.
 */
package com.pelnevio.hinario

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.bible.ui.AppUtils
import app.fenrovio.HymnPagerAdapter
import com.google.android.material.tabs.TabLayout

/**
 * The hymnal's home: two tabs of HymnPagerAdapter (hymn numbers, hymn titles) for the hymnal in
 * prefs "hino", and a search action that opens HinarioBuscaActivity (hymnal choice and search).
 * Coming back with another hymnal chosen rebuilds the tabs.
 */
class HinarioActivity : AppCompatActivity() {

    /**
     * The value of "hino" when the activity was created; onRestart compares the current preference
     * with it.
     */
    private var hino: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("Options", MODE_PRIVATE)
        val mode = prefs.getInt("modo", 0)
        // Mode 0 keeps the manifest theme. The theme has to be set before setContentView so the
        // layout inflates with it.
        if (mode >= 1) {
            setTheme(AppUtils.themeFor(mode, true))
        }
        // The default "cc" must stay the same as in onRestart, or a missing key would make the two
        // reads differ and recreate the screen on every return.
        hino = prefs.getString("hino", "cc")
        setContentView(com.pelnevio.bibleoffline_ko.hinario.R.layout.dev_hinario_tabs)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(com.pelnevio.bibleoffline_ko.R.string.hinarios_menu)

        val viewPager = findViewById<ViewPager>(com.pelnevio.bibleoffline_ko.hinario.R.id.dev_hinario_pager)
        viewPager.adapter = HymnPagerAdapter(this, supportFragmentManager)
        // setupWithViewPager builds one tab per adapter page, titled from the adapter's page
        // titles.
        findViewById<TabLayout>(com.pelnevio.bibleoffline_ko.hinario.R.id.dev_hinario_tabs).setupWithViewPager(viewPager)
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs only when the activity comes back from being stopped, such as after the
        // search screen closes.
        if (getSharedPreferences("Options", MODE_PRIVATE).getString("hino", "cc") != hino) {
            recreate()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(com.pelnevio.bibleoffline_ko.hinario.R.menu.dev_hinario_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow behaves exactly like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            com.pelnevio.bibleoffline_ko.hinario.R.id.dev_hinario_busca -> {
                startActivity(Intent(this, HinarioBuscaActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
