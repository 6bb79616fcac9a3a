/*
 * Shows the lessons of a course as cards in a RecyclerView and opens a question or certificate
 * screen when a card is tapped. onCreate reads the theme mode and the "tipo" extra into userType,
 * sets up the list, and then calls loadLessons, which takes one of two paths. If userType is
 * "Professor", fourteen items are built on a background thread from resource arrays, and every
 * card opens SalPerguntasActivity. Any other value, including null, attaches a Firebase Realtime
 * Database listener under gep/tarefas/<uid>, whose children set each lesson's active flag, and
 * only active cards react to taps. The menu's erase item, shown only for "Aluno", clears the
 * stored student flag after a confirmation dialog.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import views.ViewIds
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.model.StudyItem
import app.model.VideoItem
import app.ui.prophecy.ProphecyAdapter
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SalAulasActivity : AppCompatActivity() {
    /**
     * Opened on the "Options" preferences file in onCreate; removeStudentHistory reads and writes
     * through these two fields.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Value of the "modo" preference. A value of 1 or more selects a theme through
     * AppUtils.themeFor, and AppUtils.lightTema uses it to decide on icon tinting.
     */
    private var mode = 0

    /**
     * Set only from the "tipo" extra. "Professor" selects the local path in loadLessons, and every
     * other value, null included, selects the database path.
     */
    var userType: String? = null
        private set

    /**
     * The professor path appends to this list without clearing it. The database path clears it on
     * every notification, so repeated updates do not duplicate cards.
     */
    val lessons = arrayListOf<VideoItem>()

    private fun loadLessons() {
        this.title = getString(R.string.sal_perguntas_aulas_professor)
        val titulo_aulas = resources.getStringArray(R.array.sal_titulos)
        // These counts are indexed by adapter position and passed as EXTRA_SAL_PER. Index 0
        // belongs to lesson 1.
        val numero_perguntas_prof = resources.getIntArray(R.array.sal_nperguntas_prof)
        val numero_perguntas_aluno = resources.getIntArray(R.array.sal_nperguntas_aluno)

        val basePath = AppUtils.basePath()

        if(userType == "Professor") {
            // The items are built off the main thread, and the adapter is set inside uiThread
            // because views may only be touched on the main thread.
            doAsync {
                // For i = 3 the item shows titulo_aulas[2], gets the id "aula03" and the image
                // "$basePath/gep/aulas/3.jpg".
                for(i in 1..14) {
                    val item = VideoItem("${getString(R.string.sal_aula)} $i", getString(R.string.sal_professor1),
                        titulo_aulas[i-1], String.format("aula%02d", i), "$basePath/gep/aulas/$i.jpg", false)

                    lessons.add(item)
                }

                uiThread {
                    // The click handler receives the item and its position. Position 0 produces
                    // the title "1. " plus titulo_aulas[0] and takes its question count from index
                    // 0.
                    findViewById<RecyclerView>(ViewIds.recyclerView).adapter = ProphecyAdapter(lessons, this@SalAulasActivity) {

                        itemDto, position ->

                        Log.e("MyActivity", "Clicked on item  ${itemDto.tituloLabel} at position $position")
                        val intent = Intent(this@SalAulasActivity, SalPerguntasActivity::class.java)
                        intent.putExtra("EXTRA_SAL_TITLE", "${position + 1}. "+titulo_aulas[position])
                        intent.putExtra("EXTRA_SAL_ITEM", itemDto.videoID)
                        intent.putExtra("EXTRA_SAL_URL", itemDto.capaImageURL)
                        intent.putExtra("EXTRA_SAL_PER", numero_perguntas_prof[position])
                        intent.putExtra("EXTRA_SAL_TIPO", userType)
                        this@SalAulasActivity.startActivity(intent)
                    }
                    // The progress bar is hidden only once the adapter is in place.
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                }

            }

        } else {
            this.title = getString(R.string.sal_perguntas_aulas_aluno)

            val db = FirebaseDatabase.getInstance("https://lessons-db.example/").getReference("")
            val user = FirebaseAuth.getInstance().currentUser

            // addValueEventListener stays registered, so onDataChange runs once with the current
            // data and again after each change under this path.
            db.child("gep").child("tarefas").child("${user?.uid}").addValueEventListener(object: ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {

                    // On cancellation only the spinner is hidden, and the list keeps whatever it
                    // held.
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    lessons.clear()
                    // Gives a 1-based lesson number in the order of the snapshot's children. It
                    // picks the title, the "aulaNN" id and the image.
                    var count = 1
                    dataSnapshot.children?.forEach {
                        val dbitem: StudyItem? = it.getValue(StudyItem::class.java)
                        val item = VideoItem("${getString(R.string.sal_aula)} $count", getString(R.string.sal_aluno1),
                            titulo_aulas[count-1], String.format("aula%02d", count), "$basePath/gep/aulas/$count.jpg", false, dbitem!!.ativo!!)
                        lessons.add(item)
                        val aula = String.format("aula%02d", count)
                        // Once the fourteenth child has been added, a certificate card follows it.
                        // Its active state is that child's certificado, or false when absent.
                        if(aula.contentEquals("aula14")) {
                            val certificado = VideoItem(getString(R.string.sal_certificado),
                                getString(R.string.sal_aluno1), getString(R.string.sal_certificao_conclusao), "certificado", "$basePath/gep/aulas/15.jpg", false,
                                dbitem.certificado ?: false)
                            lessons.add(certificado)
                        }
                        count += 1
                    }
                    System.out.print("Entrei no certificado 1")
                    findViewById<RecyclerView>(ViewIds.recyclerView).adapter = ProphecyAdapter(lessons, this@SalAulasActivity) {

                            itemDto, position ->

                        if (itemDto.viewAtivo) {
                            // Lessons occupy positions 0 to 13, so position 14 is the certificate
                            // card appended after aula14. It opens CertificadoSal instead of the
                            // questions screen.
                            if (position == 14 ) {
                                val intentCertificado = Intent(this@SalAulasActivity, CertificadoSal::class.java)
                                intentCertificado.putExtra("tipo", true)
                                this@SalAulasActivity.startActivity(intentCertificado)
                            } else {
                                val intent = Intent(this@SalAulasActivity, SalPerguntasActivity::class.java)
                                intent.putExtra("EXTRA_SAL_TITLE", "${position + 1}. "+titulo_aulas[position])
                                intent.putExtra("EXTRA_SAL_ITEM", itemDto.videoID)
                                intent.putExtra("EXTRA_SAL_URL", itemDto.capaImageURL)
                                intent.putExtra("EXTRA_SAL_PER", numero_perguntas_aluno[position])
                                intent.putExtra("EXTRA_SAL_TIPO", userType)
                                this@SalAulasActivity.startActivity(intent)
                            }
                        }
                    }
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                }

            })

        }
    }

    /**
     * Writes sal_aluno = false with apply(), which commits asynchronously, and asks BackupManager
     * to schedule a backup of the changed data. It then opens the drawer main screen when
     * escolheumenu is 1 or missing, and the other main screen for any other value.
     */
    private fun removeStudentHistory(activity: SalAulasActivity, dialogInterface: DialogInterface, i: Int) {
        val prefs = prefs;
        prefsEditor?.putBoolean("sal_aluno", false);
        prefsEditor?.apply();
        backupManager?.dataChanged()

        val escolheumenu = prefs?.getInt("escolheumenu", 1) ?: 1;
        var myIntent = Intent(activity.applicationContext, YourAppMainActivity::class.java)
        if (escolheumenu == 1) {
            myIntent = Intent(activity.applicationContext, YourAppMainActivityDrawer::class.java)
        }
        myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        startActivity(myIntent);
    }

    private fun onRemoveCancelled(dialogInterface: DialogInterface, i: Int) {
        //nothing to do
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit();

        val noAds = prefs?.getBoolean("compra_noads", false) ?: false
        mode = prefs?.getInt("modo", 0)!!

        val versao = prefs?.getString("versaob", getString(R.string.versaob))
        // setTheme runs before setContentView so the layout is inflated with the chosen theme.
        if (mode >= 1 ) {
            setTheme(AppUtils.themeFor(mode,true))
        }

        setContentView(R.layout.activity_profetizando_main)

        // get data from intent
        intent.extras?.let {
            // If extras exist but lack "tipo", the value becomes "Professor". If there are no
            // extras at all, userType stays null and the database path runs.
            userType = it.getString("tipo", "Professor")
        }

        val r1 = findViewById<RecyclerView>(ViewIds.recyclerView)
        r1.setHasFixedSize(true)

        // One column in portrait and two in landscape. For example, 15 student cards fill eight
        // rows in landscape.
        var layoutManager: LinearLayoutManager = GridLayoutManager(this, 1)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = GridLayoutManager(this, 2)
        }

        layoutManager.orientation = GridLayoutManager.VERTICAL
        r1.layoutManager = layoutManager

        // The spinner stays visible until one of the load paths hides it.
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        loadLessons()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.history, menu)

        // Under a light theme the menu icons are tinted white. mutate() gives each icon its own
        // drawable state, so the tint does not change other uses of the same drawable.
        if (AppUtils.lightTema(mode)) {
            //Change the color of the icons when using light theme
            val size = menu.size()
            for (i in 0 until size) {
                val item = menu.getItem(i)
                val drawable = item.icon
                if (drawable != null) {
                    drawable?.mutate()
                    drawable?.setColorFilter(ContextCompat.getColor(this, R.color.white),
                        PorterDuff.Mode.SRC_ATOP)
                }
            }
        }

        // The erase item is hidden unless userType is exactly "Aluno".
        if(userType != "Aluno")
            menu.findItem(R.id.erasehistory).setVisible(false)

        return true
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

                // A confirmation dialog is shown. The positive button calls removeStudentHistory
                // and cancel does nothing. Returning true marks the item as handled, while other
                // items fall through to super.
                R.id.erasehistory-> {
                    val activity = this@SalAulasActivity

                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.sal_remover_title))
                        .setMessage(getString(R.string.sal_remover_message))
                        .setPositiveButton(getString(R.string.sal_remover),{ dialogInterface, i -> removeStudentHistory(activity, dialogInterface, i) })
                        .setNegativeButton(getString(android.R.string.cancel), {dialogInterface, i -> onRemoveCancelled(dialogInterface, i)})
                        .show()
                    return true
                }

        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

}
