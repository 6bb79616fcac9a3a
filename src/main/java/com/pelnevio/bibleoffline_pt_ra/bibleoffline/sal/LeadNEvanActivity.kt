/*
 * Routes a user either to an external link or into teacher registration, based on the "tipo"
 * Intent extra. The default "naoevan" shows one explanation and hides the teacher toggle. Any
 * other value shows a different text and the toggle. The register button opens one of two links,
 * or, when the toggle is checked, marks the current user as professor in two database locations,
 * logs an analytics event, stores flags in the "Options" preferences and opens SalMainActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_ko.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import java.util.HashMap

class LeadNEvanActivity : AppCompatActivity() {

    private var modo = 0
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Starts as "naoevan" and is overwritten from the extras in onCreate. The click listener reads
     * it, so routing follows the extra given at creation.
     */
    var tipo = "naoevan"

    /**
     * API 24 and later use the flag-taking fromHtml with legacy mode. Older releases fall back to
     * the one-argument form, which parses the same way.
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

        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", 0)
        prefsEditor = prefs?.edit()
        prefs?.getBoolean("compra_noads", false)

        modo = prefs?.getInt("modo", 0)!!
        val versaob = prefs?.getString("versaob", getString(R.string.versaob))
        if (modo >= 1) setTheme(AppUtils.themeFor(modo, true))
        setContentView(R.layout.activity_lead_nevan)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val bundle = intent.extras


        // Initial label matches the unchecked toggle. The toggle listener swaps it between the two
        // strings.
        findViewById<Button>(R.id.registerButton).text = getString(R.string.sal_lead_botao)

        // Without extras, tipo stays "naoevan" but the text and visibility keep their layout
        // defaults.
        if(bundle != null) {
            tipo = bundle.getString("tipo", "naoevan")
            if(tipo.contentEquals("naoevan")) {
                findViewById<TextView>(R.id.textosub).text = toSpanned(getString(R.string.sal_lead_text_orel))
                findViewById<TextView>(R.id.prof).visibility = View.GONE
                findViewById<ToggleButton>(R.id.tipoprofessor).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.textosub).text = toSpanned(getString(R.string.sal_lead_text_evangelicos))
                findViewById<TextView>(R.id.prof).visibility = View.VISIBLE
                findViewById<ToggleButton>(R.id.tipoprofessor).visibility = View.VISIBLE
            }
        }

        findViewById<ToggleButton>(R.id.tipoprofessor).setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {
                findViewById<Button>(R.id.registerButton).text = getString(R.string.sal_lead_botao_pro)
            } else {
                findViewById<Button>(R.id.registerButton).text = getString(R.string.sal_lead_botao)
            }
        }

        findViewById<Button>(R.id.registerButton).setOnClickListener {

            // The button has three outcomes: a link for "naoevan", teacher registration when the
            // toggle is checked, and a second link otherwise.
            if(tipo.contentEquals("naoevan")) {

                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse("https://m.me/FIRST_PAGE_ID")
                startActivity(browserIntent)
            } else {
                if (findViewById<ToggleButton>(R.id.tipoprofessor).isChecked) {
                    //se a pessoa já tem login e mesmo assim ainda optou por ser professor...
                    val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
                    val ref: DatabaseReference = database.getReference("")
                    val mAuth = FirebaseAuth.getInstance()
                    val user = mAuth.currentUser

                    val gepRef = ref.child("gep")
                    val usersRef = gepRef.child("users")
                    // A missing signed-in user gives an empty-string key here instead of a uid.
                    var idRef = usersRef.child(user?.uid ?: "")

                    // updateChildren merges only "professor" and "codigo" into gep/users/<uid>,
                    // leaving that user's other children untouched.
                    val hopperUpdates = HashMap<String, Any>()
                    hopperUpdates["professor"] = true
                    hopperUpdates["codigo"] = "qualificado"
                    idRef.updateChildren(hopperUpdates)

                    val bundle = Bundle()
                    bundle.putString("codigo", "qualificado")
                    bundle.putInt("religiao", 0)
                    bundle.putInt("temporel", 0)
                    // Logs the "salentra" event with codigo "qualificado" and zero for religiao
                    // and temporel.
                    firebaseAnalytics.logEvent("salentra", bundle)

                    // A second write goes to the default database instance under users/<uid>,
                    // separate from the gep tree in the named instance above.
                    var mDatabase = FirebaseDatabase.getInstance()
                    val databaseRef: DatabaseReference = mDatabase.getReference()
                    idRef = databaseRef.child("users").child(user?.uid ?: "")
                    val userUpdates = HashMap<String, Any>()
                    userUpdates["professor"] = true
                    idRef.updateChildren(userUpdates)
                    // Each apply commits asynchronously. If the uid is null, putString with null
                    // removes "sal_professor_key" rather than storing a value.
                    prefsEditor!!.putInt("salqualificado", 0).apply()
                    prefsEditor!!.putBoolean("sal_professor", true).apply()
                    prefsEditor!!.putString("sal_professor_key", user?.uid).apply()
                    // Tells the backup service these preferences changed so a backup can be
                    // scheduled.
                    backupManager!!.dataChanged()
                    val intent = Intent(this, SalMainActivity::class.java)
                    intent.putExtra("tipo", "Professor")
                    startActivity(intent)
                    // Finishing removes this screen, so back from SalMainActivity does not return
                    // here.
                    finish()
                } else {
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = Uri.parse("https://m.me/SECOND_PAGE_ID")
                    startActivity(browserIntent)
                }
            }
        }
    }
}
