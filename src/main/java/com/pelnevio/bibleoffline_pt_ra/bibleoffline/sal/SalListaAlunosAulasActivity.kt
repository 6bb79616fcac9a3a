/*
 * Shows one student's lessons plus a certificate entry, read once from gep/tarefas/<userKey>, and
 * lets the owner remove that student. onCreate must read the "userkey" and "nomealuno" extras
 * before loadLessons, because the query path uses userKey. Each database child becomes a VideoItem
 * whose title and image number come from its position. A certificate entry is added right after
 * the child "aula14". Taps go by position to the answers screen or the certificate screen. The
 * menu action marks the student cancelado in the owner's list, removes the student's referred_by
 * value, and closes the screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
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
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.lesson.SalStudentCardAdapter
import app.model.StudyItem
import app.model.VideoItem
import views.ViewIds
import com.pelnevio.bibleoffline_ko.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.ArrayList

class SalListaAlunosAulasActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    private var modo = 0
    /**
     * Set by loadLessons and read by the removal dialog; it stays null until loadLessons has run.
     */
    var currentUser: FirebaseUser? = null
        private set
    /**
     * Filled only by the single-value read in loadLessons, so it is built once for each onCreate.
     */
    val lessons: ArrayList<VideoItem> = ArrayList()
    /**
     * Comes from the "nomealuno" extra; it fills the removal message and is passed to the
     * certificate screen.
     */
    var studentName : String = ""
        private set
    /**
     * Comes from the "userkey" extra and is "" when the extra is missing; it picks both the tasks
     * node read here and the nodes changed on removal.
     */
    var userKey : String = ""
        private set

    /**
     * Reads the student's tasks once, with no live updates, and turns each child into a list entry
     * before setting the adapter and hiding the progress bar.
     */
    fun loadLessons() {
        val mDatabase = FirebaseDatabase
            .getInstance("https://sample-db.example/")
            .getReference("")
        currentUser = FirebaseAuth.getInstance().currentUser
        val baseurl = AppUtils.baseUrl().toString()
        if (currentUser != null) {
            // Titles are indexed by the child's position, so the array needs at least as many
            // entries as there are children.
            val title = resources.getStringArray(R.array.sal_titulos)
            mDatabase.child("gep").child("tarefas").child(userKey).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    val mProgressBarView = findViewById<ProgressBar>(ViewIds.progressBar)
                    mProgressBarView.visibility = View.GONE
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    Log.v("Entrei", "3")
                    var ind = 0
                    for (postSnapshot in dataSnapshot.children) {
                        val post =
                            postSnapshot.getValue(StudyItem::class.java)
                        // Example: the child at position 2 gets title[2] and the image
                        // <base>/gep/aulas/3.jpg. Each child must map to a StudyItem whose ativo
                        // is set, since the value is forced non-null.
                        val item = VideoItem(
                            postSnapshot.key,
                            userKey,
                            title.get(ind),
                            postSnapshot.key,
                            baseurl + "/gep/aulas/${ind + 1}.jpg",
                            post?.ativo!!
                        )
                        lessons.add(item)
                        // The certificate entry follows the last lesson
                        if (postSnapshot.key?.contentEquals("aula14")!!) {
                            val cert = post!!.certificado
                            if (cert != null) {
                                val itemCert = VideoItem(
                                    "aula15",
                                    userKey,
                                    getString(R.string.sal_certificado),
                                    "aula15",
                                    baseurl + "/gep/aulas" + "/15.jpg",
                                    cert
                                )
                                lessons.add(itemCert)
                            } else {
                                val itemCert = VideoItem(
                                    "aula15",
                                    userKey,
                                    getString(R.string.sal_certificado),
                                    "aula15",
                                    baseurl + "/gep/aulas" + "/15.jpg",
                                    false
                                )
                                lessons.add(itemCert)
                            }
                        }
                        // Only database children advance ind, so the appended certificate does not
                        // shift later titles or image numbers.
                        ind++
                    }
                    val mListView = findViewById<RecyclerView>(ViewIds.recyclerView)
                    val act = this@SalListaAlunosAulasActivity
                    // The tapped item's videoID and commentLabel are sent on as "aulakey" and
                    // "userkey".
                    val adapter: SalStudentCardAdapter =
                        SalStudentCardAdapter(lessons, act) { itemDto, position ->
                            Log.e(
                                "MyActivity",
                                "Clicked on item  " + itemDto.videoID + " at position " + position
                            )
                            // The first 14 entries are lessons, the next one is the certificate
                            if ( position < 14 ) {
                                val intent = Intent(act, SalRepostasAlunosActivity::class.java)
                                intent.putExtra("userkey", itemDto.commentLabel)
                                intent.putExtra("aulakey", itemDto.videoID)
                                act.startActivity(intent)
                            }else{
                                val intent = Intent(act, CertificadoSal::class.java)
                                intent.putExtra("tipo", false)
                                intent.putExtra("nomeAluno", act.studentName)
                                intent.putExtra("userkey", itemDto.commentLabel)
                                act.startActivity(intent)
                            }
                        }
                    mListView.adapter = adapter
                    val mProgressBarView = findViewById<ProgressBar>(ViewIds.progressBar)
                    mProgressBarView.visibility = View.GONE
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val mBackupManager = BackupManager(this)
        super.onCreate(savedInstanceState)
        prefs = getSharedPreferences("Options", 0)
        prefs?.edit()
        prefs?.getBoolean("compra_noads", false)
        modo = prefs?.getInt("modo", 0)!!
        val strTradBase = prefs?.getString("versaob", getString(R.string.versaob))
        if (modo >= 1) {
            setTheme(AppUtils.themeForMode(modo, true))
        }
        setContentView(R.layout.activity_profetizando_main)
        // Extras are read before loadLessons, which builds its query path from userKey.
        val extras = intent.extras
        if (extras != null) {
            userKey = extras.getString("userkey", "")
            studentName = extras.getString("nomealuno", "")
        }
        val mListView = findViewById<RecyclerView>(ViewIds.recyclerView)
        mListView.setHasFixedSize(true)
        var mLayoutManager = GridLayoutManager(this, 1)
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses two columns and portrait keeps one.
            mLayoutManager = GridLayoutManager(this, 2)
        } else {
            // In portrait
        }
        mLayoutManager.orientation = RecyclerView.VERTICAL
        mListView.layoutManager = mLayoutManager
        val mProgressBarView = findViewById<ProgressBar>(ViewIds.progressBar)
        mProgressBarView.visibility = View.VISIBLE
        // The progress bar shown above is hidden by either callback of this read.
        loadLessons()
    }

    /**
     * Inflates the history menu, whose erasehistory item acts here as "remove student". When
     * AppUtils.lightTema(modo) returns true, each icon is tinted white; mutate keeps the tint from
     * reaching other users of the same drawable.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Reuse the history menu
        menuInflater.inflate(R.menu.history, menu)
        val dark = AppUtils.lightTema(modo)
        if ( dark!! ) {
            var i = 0
            val size1 = menu.size()
            // The size check keeps the do-while loop from calling getItem(0) on an empty menu.
            if (size1 > 0) {
                do {
                    val item1 = menu.getItem(i)
                    val drawables = item1.icon
                    if (drawables != null) {
                        drawables.mutate()
                        drawables.setColorFilter(
                            ContextCompat.getColor(
                                this,
                                R.color.white
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    i++
                } while (i < size1)
            }
        }

        return true
    }
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }
    override fun onPause() {
        super.onPause()
    }

    /**
     * erasehistory asks for confirmation first; the item counts as handled even while the dialog
     * is still open.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.erasehistory -> {
                val alert =
                    AlertDialog.Builder( this ).setTitle(getString(R.string.sal_remover_alun_title))
                val updateText = getString(R.string.sal_remover_alun_message)
                alert.setMessage(String.format(updateText,studentName)).setPositiveButton( getString(R.string.sal_remover) ) { dialog, whichButton ->
                    val mDatabase = FirebaseDatabase
                        .getInstance("https://sample-db.example/")
                        .getReference("")
                    // Uses the user stored by loadLessons. If that user is null, nothing is
                    // written and the screen still closes.
                    val currentUser = this.currentUser
                    if ( null != currentUser ) {
                        val uid = currentUser?.uid
                        if ( uid != null ) {
                            val cancelRef = mDatabase.child("gep")
                                .child("users")
                                .child(uid)
                                .child("listaalunos")
                                .child(userKey)
                                .child("cancelado")
                            // The student is flagged rather than deleted, so
                            // SalListaAlunosActivity's live listener filters it out of the owner's
                            // list.
                            cancelRef.setValue(true)
                            val referRef = mDatabase.child("gep")
                                .child("users")
                                .child(userKey)
                                .child("referred_by")
                            // Clears referred_by under the student's own user node. Neither write
                            // is awaited before the screen closes below.
                            referRef.removeValue()
                        }
                    }
                    onBackPressed()
                }.setNegativeButton( getString(android.R.string.cancel) ) { dialog, whichButton ->

                }.show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
