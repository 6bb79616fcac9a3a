/*
 * Sends the user to SalFormActivity, signing them in first if needed. The button opens the form
 * directly when a Firebase user exists. Otherwise it starts the FirebaseUI sign-in screen with
 * Google and email providers, under requestSignIn. onActivityResult opens the form only after a
 * successful sign-in; any other outcome shows a cancellation snackbar. openForm finishes this
 * screen, so going back from the form skips the introduction.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.firebase.ui.auth.AuthUI
import com.pelnevio.bibleoffline_ko.R
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth

/**
 * Introduction to the SAL lessons (reached by the /gepsal/ link). The button leads to the teacher
 * questionnaire, SalFormActivity, which saves the answers under the signed-in user, so a user who
 * is not signed in signs in first.
 */
class SalIntroActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var modo = 0
    /**
     * Request code that onActivityResult matches to recognise the sign-in result.
     */
    private val requestSignIn = 111

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = getSharedPreferences("Options", 0)
        modo = prefs?.getInt("modo", 0) ?: 0
        if (modo >= 1) setTheme(AppUtils.themeFor(modo, true))
        setContentView(R.layout.activity_sal_intro)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<Button>(R.id.salIntroButton).setOnClickListener { view -> onStartClick(view) }
    }

    private fun onStartClick(view: View) {
        if (FirebaseAuth.getInstance().currentUser == null) {
            // Email sign-up requires a name and allows new accounts, so a first-time user can
            // register here.
            val providers = arrayListOf(
                AuthUI.IdpConfig.GoogleBuilder().build(),
                AuthUI.IdpConfig.EmailBuilder().setRequireName(true).setAllowNewAccounts(true).build())
            startActivityForResult(
                AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setTheme(AppUtils.themeFor(modo, false))
                    .setLogo(R.mipmap.ic_launcher)
                    .setAvailableProviders(providers)
                    .setTosUrl(AppUtils.tosUrl())
                    .setPrivacyPolicyUrl(AppUtils.privacyPolicyUrl())
                    .build(), requestSignIn)
        } else {
            openForm()
        }
    }

    private fun openForm() {
        startActivity(Intent(this, SalFormActivity::class.java))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestSignIn) {
            // Both RESULT_OK and a current user are required before the form opens, because the
            // form saves under the signed-in user.
            if (resultCode == RESULT_OK && FirebaseAuth.getInstance().currentUser != null) {
                openForm()
            } else {
                Snackbar.make(findViewById(R.id.salIntroButton), R.string.sign_in_cancelled, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
