package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import app.bible.ui.CircleTransform
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_ko.R
import com.squareup.picasso.Picasso

/**
 * The signed-in account, opened from the profile header: photo, name and e-mail, and a button
 * that signs out and returns to the profile (which then shows the signed-out header).
 */
class LoginProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("Options", MODE_PRIVATE).getInt("modo", 0)
        // The theme must be set before setContentView; mode 0 keeps the default theme.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_login_profile)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.profile)

        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.login_profile_name).text = user.displayName
        findViewById<TextView>(R.id.login_profile_email).text = user.email
        val photo = user.photoUrl
        if (photo != null) {
            Picasso.get().load(photo).transform(CircleTransform())
                .into(findViewById<ImageView>(R.id.login_profile_image))
        }
        findViewById<Button>(R.id.login_profile_sair).setOnClickListener {
            AuthUI.getInstance().signOut(this).addOnCompleteListener { finish() }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
