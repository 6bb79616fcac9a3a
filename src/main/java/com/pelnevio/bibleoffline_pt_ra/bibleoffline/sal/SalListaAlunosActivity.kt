/*
 * Shows the signed-in user's students from the realtime database and lets that user share an
 * invite link. onCreate applies the theme from preferences and sets up the list in one or two
 * columns. It then shows the progress bar and starts loadStudents, whose listener rebuilds the
 * adapter on every data change. Tapping a student opens SalListaAlunosAulasActivity. The invite
 * button and the floating button both call createInviteLink, whose success callback stores
 * inviteUri before it calls sendInvite, because sendInvite reads that field.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.lesson.UserListAdapter
import app.model.StudentEntry
import views.ViewIds
import com.pelnevio.bibleoffline_ko.R
import com.google.android.gms.ads.AdView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import java.util.ArrayList

class SalListaAlunosActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    /**
     * Theme mode from the "modo" preference; 1 or more picks a theme through
     * AppUtils.themeForMode, while 0 keeps the default theme.
     */
    private var modo = 0
    private var noAdsPurchased = false
    /**
     * Null until the first short link is built; it is then overwritten by each later link.
     */
    private var inviteUri: Uri? = null
    /**
     * Attaches a persistent listener to gep/users/<uid>/listaalunos, so onDataChange runs once at
     * first and again on every change. With no signed-in user nothing is attached and the progress
     * bar stays visible.
     */
    fun loadStudents() {
        val mDatabase = FirebaseDatabase
            .getInstance("https://sample-db.example/")
            .getReference("")
        val currentUser = FirebaseAuth.getInstance().currentUser
        if (currentUser != null) {
            mDatabase.child("gep").child("users")
                .child(currentUser.uid).child("listaalunos").addValueEventListener(object :
                    ValueEventListener {
                    // On cancel only the progress bar is hidden; the list and the empty card keep
                    // their state.
                    override fun onCancelled(databaseError: DatabaseError) {
                        val mProgressBarView = findViewById<ProgressBar>(ViewIds.progressBar)
                        mProgressBarView.visibility = View.GONE
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val items = ArrayList<StudentEntry?>()
                        Log.v("Entrei", "3")
                        // Each child is one student; the snapshot key is copied onto the entry
                        // because the click handler later sends it as "userkey".
                        for (postSnapshot in dataSnapshot.children) {
                            val post =
                                postSnapshot.getValue(StudentEntry::class.java)
                            if (post != null) {
                                post.key = postSnapshot.key
                            }
                            // Entries marked cancelado are skipped, which is how a student removed
                            // in SalListaAlunosAulasActivity drops out of this list; a null post
                            // fails the check and is still added, so the list holds nullable
                            // entries.
                            if ( post?.cancelado == true ) {
                                 //do nothing
                            }else {
                                items.add(post)
                            }
                        }
                        val mListView = findViewById<RecyclerView>(ViewIds.recyclerView)
                        // The empty card shows only when nothing is left after filtering, e.g.
                        // three children that are all cancelado give an empty adapter plus a
                        // visible card.
                        if ( items.isEmpty() ){
                            val card1 = findViewById<CardView>(ViewIds.emptyCard)
                            card1.visibility = View.VISIBLE
                        }else{
                            val card1 = findViewById<CardView>(ViewIds.emptyCard)
                            card1.visibility = View.GONE
                        }
                        val act = this@SalListaAlunosActivity
                        // A new adapter is built on each change. A tap passes the entry's key and
                        // display name as "userkey" and "nomealuno", which
                        // SalListaAlunosAulasActivity reads in onCreate.
                        val adapter =
                            UserListAdapter(items, act) { itemDto, position ->
                                Log.e(
                                    "MyActivity", "Clicked on item  " + itemDto?.displayName + " at position " + position
                                )
                                val intent =
                                    Intent(act, SalListaAlunosAulasActivity::class.java)
                                intent.putExtra("userkey", itemDto?.key)
                                intent.putExtra("nomealuno", itemDto?.displayName)
                                act.startActivity(intent)
                            }
                        mListView.adapter = adapter
                        val mProgressBarView =
                            findViewById<ProgressBar>(ViewIds.progressBar)
                        mProgressBarView.visibility = View.GONE
                    }
                })
        }
    }

    /**
     * Builds a short dynamic link whose deep link carries invitedby=<uid>. The build runs
     * asynchronously and only a success triggers the share, so a failed build shows nothing.
     * Without a signed-in user a tap does nothing.
     */
    fun createInviteLink() {
        val currentUser = FirebaseAuth.getInstance().currentUser
        if ( null != currentUser ) {
            val uid = currentUser.uid
            val urlString = "https://sample-site.example/?invitedby=$uid"
            val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(urlString))
                .setDomainUriPrefix("https://sample-link.example")
                .setAndroidParameters(
                    DynamicLink.AndroidParameters.Builder("YOUR_ANDROID_PACKAGE_NAME").setMinimumVersion(752)
                        .build()
                )
                .setIosParameters(
                    DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID").setAppStoreId("YOUR_APP_STORE_ID")
                        .setMinimumVersion("6.5.5").build()
                ).buildShortDynamicLink()
            // Share the invite once the short link has been built
            dynamicLink.addOnSuccessListener{ shortDynamicLink ->
                inviteUri = shortDynamicLink.shortLink
                // Runs after inviteUri is assigned, because sendInvite reads the field rather than
                // taking the link as an argument.
                sendInvite()
            }
        }
    }

    /**
     * Fills the subject with the user's display name and the bodies with the link. A null name or
     * a null inviteUri is formatted as the text "null".
     */
    fun sendInvite(){
        val currentUser = FirebaseAuth.getInstance().currentUser
        val userName = currentUser?.displayName
        val emailSubject = getString(R.string.sal_convida_subject).format(userName)
        val urlString= inviteUri.toString()
        val emailText =
            getString(R.string.sal_convida_corpo).format(urlString)
        val emailTextHtml =
            getString(R.string.sal_convida_corpo_html).format(urlString)
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, emailText)
        // Both a plain and an HTML body are attached, and the receiving app picks the one it
        // supports.
        shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, emailTextHtml)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        shareIntent.type = "text/plain"
        startActivity(Intent.createChooser(shareIntent, getString(R.string.sal_convite)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val mBackupManager = BackupManager(this)
        super.onCreate(savedInstanceState)
        prefs = getSharedPreferences("Options", 0)
        prefs?.edit()
        noAdsPurchased = prefs!!.getBoolean("compra_noads", false)
        modo = prefs!!.getInt("modo", 0)
        val strTradBase = prefs!!.getString("versaob", getString(R.string.versaob))
        // The theme is set before setContentView so the inflated views and the accent color read
        // below use it.
        if (modo >= 1) {
            setTheme(AppUtils.themeForMode(modo, true))
        }
        setContentView(R.layout.sal_lista_alunos)
        val mListView = findViewById<RecyclerView>(ViewIds.recyclerView)
        mListView.setHasFixedSize(true)
        var mLayoutManager =
            GridLayoutManager(this, 1)
        val orientation = resources.configuration.orientation
        // Landscape gets two columns and portrait keeps the single column created above.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManager = GridLayoutManager(this, 2)
        } else {
            // In portrait
        }
        mLayoutManager.orientation = RecyclerView.VERTICAL
        mListView.layoutManager = mLayoutManager
        val mProgressBarView = findViewById<ProgressBar>(ViewIds.progressBar)
        // Stays visible until the listener's first callback hides it.
        mProgressBarView.visibility = View.VISIBLE
        loadStudents()
        val adView = findViewById<AdView>(ViewIds.adView)
        adView.visibility = View.GONE
        val fab = findViewById<FrameLayout>(ViewIds.inviteFab)
        // The accent color is resolved from the current theme, so it follows the mode applied
        // above.
        val color = AppUtils.colorFromAttr(this,R.attr.colorAccent)
        fab.setBackgroundColor(color)
        // Each tap builds a new short link and opens a new share chooser.
        fab.setOnClickListener {
            createInviteLink()
        }
        val inviteButton = findViewById<Button>(ViewIds.inviteButton)
        inviteButton.setOnClickListener {
            createInviteLink()
        }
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
}
