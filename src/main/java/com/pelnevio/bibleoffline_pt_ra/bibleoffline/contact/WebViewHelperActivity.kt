/*
 * Loads the page named by the "url" extra under the "title" extra, with a progress bar visible
 * while each page loads. Back steps through the WebView's own history before leaving the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_ko.R

/**
 * A web page inside the app: the extra url is loaded in a WebView (links open in it too) under the
 * extra title. Started by the SAL form for its terms (sal.SalFormActivity).
 */
class WebViewHelperActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("Options", 0)
        val modo = prefs.getInt("modo", 0)
        if (modo >= 1) setTheme(AppUtils.themeFor(modo, true))
        setContentView(R.layout.activity_webview_helper)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra gives an empty url or title rather than null.
        val url = intent.extras?.getString("url", "") ?: ""
        title = intent.extras?.getString("title", "") ?: ""

        val progress = findViewById<ProgressBar>(R.id.webViewHelperProgress)
        val webView = findViewById<WebView>(R.id.webViewHelper)
        // With a WebViewClient set, links load in this WebView rather than in an outside browser.
        // Its callbacks show the bar on each page start and hide it on each finish.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progress.visibility = View.GONE
            }
        }
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.webViewHelper)
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    /**
     * Up finishes at once, unlike back, which first walks the page history.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
