package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_ko.R

/**
 * Shown when a chapter has just been marked as read (BibleCardAdapter): the book name ("livro"),
 * the chapter ("cap") and how many chapters of that book are read ("readtotal"). OK closes it.
 */
class CheckViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val mode = getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("modo", 0)
        // Mode 0 keeps the manifest theme; setTheme has to run before the layout inflates.
        if (mode >= 1) {
            setTheme(AppUtils.themeFor(mode, true))
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_view)

        val book = intent.getStringExtra("livro") ?: ""
        val chapter = intent.getIntExtra("cap", 0)
        val readTotal = intent.getIntExtra("readtotal", 0)

        findViewById<TextView>(R.id.check_view_chapter).text = "$book $chapter"
        findViewById<TextView>(R.id.check_view_total).text = getString(R.string.hm_check_total, readTotal)
        findViewById<Button>(R.id.check_view_ok).setOnClickListener { finish() }
    }
}
