/*
 * Shows a certificate screen whose names come from the launching Intent and, for the
 * self-certificate case, from Firebase Realtime Database. onCreate reads the extras. When "tipo"
 * is true it calls loadProfessorName, which chains two database reads to find the teacher's name.
 * Otherwise it calls fillCertificate directly. fillCertificate reveals the text views, stamps
 * today's date, loads the background image with Picasso and opens showNameDialog, where the names
 * can be edited before OK copies them onto the certificate. The share menu item renders the
 * certificate layout to a PNG and sends it through a chooser.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_ko.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CertificadoSal : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private lateinit var data: TextView
    private lateinit var nome: TextView
    private lateinit var professor: TextView
    private lateinit var textosub: TextView
    private lateinit var textotit: TextView
    private lateinit var imageCertificado: ImageView
    /**
     * Theme index read from the "modo" preference. 0 keeps the manifest theme, and it is also
     * passed to AppUtils.lightTema when tinting the menu.
     */
    private var modo = 0
    private lateinit var referredby: String
    private lateinit var nomeProfessor: String
    /**
     * Set only when the Intent has extras. The dialog whose switch reads it is reached only
     * through that branch, so it is assigned before the listener can run.
     */
    private lateinit var idAluno: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BackupManager(this)
        prefs = getSharedPreferences("Options", 0)
        val prefsEditor = prefs!!.edit()
        modo = prefs!!.getInt("modo", 0)
        // setTheme must run before setContentView so the layout inflates with the chosen theme.
        if (modo >= 1) setTheme(AppUtils.themeFor(modo, true))
        setContentView(R.layout.activity_certificado)
        if(supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        imageCertificado = findViewById(R.id.imageCertificado)
        data = findViewById(R.id.data)
        nome = findViewById(R.id.nome)
        professor = findViewById(R.id.professor)
        textosub = findViewById(R.id.textosub)
        textotit = findViewById(R.id.textotit)

        textosub.text = getString(R.string.certificate_aulas)

        var tipo = false
        var nomeAluno = ""
        val lang: String?

        try {
            lang = Locale.getDefault().language
            if (lang != null) {
                lang.startsWith("pt")
            }
        } catch (e: Exception) {
        }

        // Without extras nothing is filled and no dialog opens, so the views keep their layout
        // state.
        if(intent.extras != null) {
            tipo = intent.extras!!.getBoolean("tipo", false)
            nomeAluno = intent.extras!!.getString("nomeAluno", "")
            // A missing "userkey" becomes an empty string. It is used later as the student's key
            // under listaalunos.
            idAluno = intent.extras?.getString("userkey", "") ?: ""
            if(tipo) //se for auto-certificado do aluno, precisa puxar nome do professor
                loadProfessorName(tipo, nomeAluno)
            else
                fillCertificate(tipo, nomeAluno) //se for professor passa o nome do aluno

        }
    }

    /**
     * For tipo true, nomeAluno here actually holds the teacher's name from the database.
     * showNameDialog then places it in the second field (professor) rather than the first.
     */
    private fun fillCertificate(tipo: Boolean, nomeAluno: String) {
        data.visibility = View.VISIBLE
        nome.visibility = View.VISIBLE
        textosub.visibility = View.VISIBLE
        textotit.visibility = View.VISIBLE
        professor.visibility = View.VISIBLE
        showNameDialog(tipo, nomeAluno)

        // Pattern gives an unpadded day, the full month name and a four-digit year, spelled in the
        // resources' configured locale.
        val dateFormat = "d MMMM yyyy"

        val sdf = SimpleDateFormat(dateFormat, resources.configuration.locale)

        // The certificate_date string supplies the surrounding text with one placeholder for the
        // formatted day.
        data.text = String.format(getString(R.string.certificate_date), sdf.format(Calendar.getInstance().time))

        // The background image URL is AppUtils.baseUrl plus a fixed path, loaded asynchronously
        // into imageCertificado.
        var urlcertificado = AppUtils.baseUrl() + "/gep/certificado/certificado.png"

        Picasso.get().load(urlcertificado).into(imageCertificado)
    }

    /**
     * Shows the loader, reads the current user's referred_by key, then uses that key to read the
     * referrer's questionario/nome. Only the inner callback fills the certificate and hides the
     * loader. addValueEventListener stays attached, so later changes to either value run the
     * callbacks again.
     */
    private fun loadProfessorName(tipo: Boolean, nomeAluno: String) {
        findViewById<ProgressBar>(R.id.loader).visibility = View.VISIBLE

        val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
        val ref: DatabaseReference = database.getReference("")

        val mAuth = FirebaseAuth.getInstance()

        val user = mAuth.currentUser
        val gepRef = ref.child("gep")
        val usersRef = gepRef.child("users")
        val idRef = usersRef.child("${user?.uid}")
        idRef.child("referred_by").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing referred_by value falls back to an empty string before being used as
                // the next child key.
                referredby = dataSnapshot.getValue(String::class.java) ?: ""

                // ler código do professor/coordenador que o aluno usou ao se inscrever
                ref.child("gep").child("users").child(referredby).child("questionario").child("nome")
                    .addValueEventListener(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            // A missing name becomes an empty string, so the certificate is still
                            // filled with a blank teacher field.
                            nomeProfessor = dataSnapshot.getValue(String::class.java) ?: ""

                            fillCertificate(tipo, nomeProfessor)
                            findViewById<ProgressBar>(R.id.loader).visibility = View.GONE
                        }

                        // Nothing is done on cancellation, so the loader stays visible and the
                        // certificate stays unfilled.
                        override fun onCancelled(databaseError: DatabaseError) {
                        }
                    })
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }

    /**
     * Builds the name-confirmation dialog. Only OK writes the edited texts to nome and professor,
     * and Cancel leaves those views unchanged. The baptism switch writes immediately, independent
     * of which button is pressed.
     */
    private fun showNameDialog(tipo: Boolean, nomeAluno: String) {

        // The first child of the content frame is passed as parent only so the inflated layout's
        // parameters resolve. attachToRoot is false, so the dialog owns the view.
        val contentView = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0) as ViewGroup
        val alert = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogLayout = inflater.inflate(R.layout.name_input, contentView, false)
        val editText = dialogLayout.findViewById<View>(R.id.input) as EditText
        val editText2 = dialogLayout.findViewById<View>(R.id.input2) as EditText
        val nomebatizmo = dialogLayout.findViewById<View>(R.id.nomebatizmo) as TextView
        val switchbatizmo = dialogLayout.findViewById<View>(R.id.switchbatizmo) as Switch

        // Each toggle writes true or false to gep/users/<current
        // uid>/listaalunos/<idAluno>/batizado right away. The switch's starting state is not read
        // from the database.
        switchbatizmo.setOnCheckedChangeListener { _, isChecked ->
            val database = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
            val ref: DatabaseReference = database.getReference("")
            val mAuth = FirebaseAuth.getInstance()
            val user = mAuth.currentUser
            val gepRef = ref.child("gep")
            val usersRef = gepRef.child("users")
            val idRef = usersRef.child("${user?.uid}")
            val listaalunos = idRef.child("listaalunos")

            val batizadoRef = listaalunos.child(idAluno).child("batizado")
            batizadoRef.setValue(isChecked)
        }

        var user = FirebaseAuth.getInstance().currentUser
        // tipo true puts the signed-in user's display name first and the passed name second, with
        // the baptism controls hidden. tipo false puts the student's name first and the signed-in
        // user (the teacher) second, with the switch shown.
        if (tipo) {
            editText.setText(user?.displayName)
            editText2.setText(nomeAluno)
            nomebatizmo.visibility = View.GONE
            switchbatizmo.visibility = View.GONE
        } else {
            editText.setText(nomeAluno)
            editText2.setText(user?.displayName)
            nomebatizmo.visibility = View.VISIBLE
            switchbatizmo.visibility = View.VISIBLE
        }

        alert.setView(dialogLayout)
        alert.setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
            nome.text = editText.text.toString()
            professor.text = editText2.text.toString()
        }
        alert.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
        alert.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_share, menu)
        val light = AppUtils.lightTema(modo)
        // Tint the menu icons white on light themes
        if (light) {
            // i is post-incremented in the condition, so getItem(i - 1) walks indices 0 to
            // count-1. With two items it reads 0 and then 1.
            val item_count = menu.size()
            var i = 0
            if (item_count > 0) {
                while (i++ < item_count) {
                    val item = menu.getItem(i - 1)
                    val icon: Drawable? = item.icon
                    if (icon != null) {
                        // mutate gives this icon its own state, so the colour filter does not
                        // spread to other users of the same drawable.
                        icon.mutate()
                        icon.setColorFilter(ContextCompat.getColor(this@CertificadoSal,
                                        R.color.white), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            }
        }
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.menu_item_share -> {
                shareImage()
                return true
            }
            // The toolbar up arrow enabled in onCreate behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Lays the shareImage container out at its first child's height and width plus 100 pixels,
     * then captures it from the drawing cache. The bitmap is copied before the cache is disabled,
     * because disabling discards the cached bitmap. Any exception is only printed, and nothing is
     * shared.
     */
    protected fun shareImage() {
        try {
            val share = findViewById<View>(R.id.shareImage)
            share.isDrawingCacheEnabled = true
            val shareImage = findViewById<ConstraintLayout>(R.id.shareImage)
            val height = shareImage.getChildAt(0).height
            share.layout(0, 0, shareImage.getChildAt(0).width + 100, height)

            share.buildDrawingCache(true)
            val bitmap = Bitmap.createBitmap(share.drawingCache)
            share.isDrawingCacheEnabled = false // clear drawing cache
            // A fixed file name in the external cache directory, so each share overwrites the
            // previous image.
            val image = File(applicationContext.externalCacheDir, "toshare.png")
            val uri: Uri
            // Wrap File object into a content provider. NOTE: authority here should match authority in manifest declaration
            uri = FileProvider.getUriForFile(applicationContext,
                    applicationContext.packageName + ".provider", image)
            // save bitmap to cache directory
            val out = FileOutputStream(image)
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // The receiving app can read the content URI only with this temporary read grant.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
