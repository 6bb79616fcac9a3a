/*
 * Shows a splash screen with three buttons: one opens a web article in the browser, one closes the
 * screen, and one opens another app. For that last button, the package manager is asked for the
 * app's launch intent; when it returns null because the app is not installed, the store page for
 * the same package is opened through a market: URI instead.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fbcw

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_ko.R

class SplashFBCWActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_splash_fbcw)

		findViewById<Button>(R.id.buttonArticle).setOnClickListener {openArticle()}
		findViewById<Button>(R.id.buttonClose).setOnClickListener{ closeActivity()}
		findViewById<Button>(R.id.buttonOpenApp).setOnClickListener{ openFbcwApp()}
	}

	// Abre o artigo no navegador
	private fun openArticle() {
		// ACTION_VIEW with an https URI lets the system pick a browser; startActivity throws
		// ActivityNotFoundException when no installed app can handle it.
		val i = Intent(Intent.ACTION_VIEW)
		i.data = Uri.parse("https://www.orangeobserver.com/article/churches-join-for-bigger-purpose")
		startActivity(i)
	}

	private fun closeActivity() {
		this@SplashFBCWActivity.finish()
	}

	// Abre a app se estiver instalada; caso contrário abre a sua página na Play Store
	private fun openFbcwApp() {
		val launchIntent = packageManager.getLaunchIntentForPackage("com.example.churchapp")

		if (launchIntent != null) {
			// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task rather than on top of
			// this activity's task.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			this@SplashFBCWActivity.startActivity(launchIntent)

		} else {

			val i = Intent(Intent.ACTION_VIEW)
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			// The market: scheme is handled by the store app; with no app registered for it,
			// startActivity throws ActivityNotFoundException.
			i.data = Uri.parse("market://details?id=com.example.churchapp")
			this@SplashFBCWActivity.startActivity(i)
		}
	}
}
