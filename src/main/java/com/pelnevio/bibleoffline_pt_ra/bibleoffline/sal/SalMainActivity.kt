/*
 * Shows a one-column menu list and sends each tap to another screen based on its position. The
 * list is built from three parallel resource arrays. The activity can also share an invite link:
 * shareInviteLink asks Firebase Dynamic Links for a short link, onInviteLinkReady stores it in
 * inviteUri, and sendInviteMessage formats it into a share chooser. That order matters because
 * sendInviteMessage reads inviteUri. The saved theme is applied before the layout is inflated. The
 * options menu tints its icons on light themes and offers to remove the stored teacher keys before
 * reopening the home screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink

import app.model.CardItem
import app.bible.ui.AppUtils
import app.lesson.SalMainAdapter

import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.firebase.auth.FirebaseAuth

import views.ViewIds

class SalMainActivity : AppCompatActivity(){

    /**
     * Read in onCreate and again when the erase dialog runs; the editor is created once here and
     * reused by that dialog.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Taken from the "modo" preference; any value of 1 or more picks a theme in onCreate, and
     * onCreateOptionsMenu also uses it to decide icon tinting.
     */
    private var themeMode: Int = 0
    private var purchasedNoAds: Boolean? = null
    /**
     * Set only by onInviteLinkReady, so sendInviteMessage must run after that callback to put the
     * short link in the message.
     */
    private var inviteUri: Uri? = null
    /**
     * Stays null when the intent has no extras; the value "Aluno" hides both invite controls.
     */
    private var userType: String? = null

    private val menuItems: ArrayList<CardItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()

        purchasedNoAds = prefs?.getBoolean("compra_noads", false)
        // The non-null assertion holds because getSharedPreferences returns a preferences object,
        // so prefs is set at this point.
        themeMode = prefs?.getInt("modo", 0)!!
        prefs?.getString("versaob", getString(R.string.versaob))
        // setTheme must come before setContentView so the inflated views pick up the chosen theme.
        if (themeMode >= 1) {
            setTheme(AppUtils.themeRes(themeMode, true))
        }

        setContentView(R.layout.activity_sal_main)

        val extras = intent.extras
        if (extras != null) {
            // Falls back to "Professor" only when extras exist but lack the "tipo" key.
            userType = extras.getString("tipo", "Professor")
        }

        findViewById<RecyclerView>(ViewIds.menuRecyclerView).setHasFixedSize(true)

        // A span count of 1 makes the grid behave as a single vertical column.
        val gridLayoutManager: GridLayoutManager =  GridLayoutManager(this, 1)
        gridLayoutManager.setOrientation(
                GridLayoutManager.VERTICAL)

        findViewById<RecyclerView>(ViewIds.menuRecyclerView).layoutManager =  gridLayoutManager

        val itemDecorator = DividerItemDecoration(this, gridLayoutManager.orientation)
        findViewById<RecyclerView>(ViewIds.menuRecyclerView).addItemDecoration(itemDecorator)


        // The three arrays are read by the same index, so descr and imagens need at least as many
        // entries as titulos; a missing image index yields -1 from getResourceId.
        val titulos = resources.getStringArray(R.array.sal_menu_titulos)
        val descr = resources.getStringArray(R.array.sal_menu_desctitulos)
        val imagens = resources.obtainTypedArray(R.array.sal_menu_imagens)

        for (index in titulos.indices) {
            val dto =  CardItem(
                imagens.getResourceId(index, -1),
        titulos[index], descr[index])


            menuItems.add(dto)
        }

        // Routing is by position. Positions 0 and 1 both open SalUsarctivity and pass the position
        // as "tipoID". Position 2 opens lessons as "Professor", 3 opens the student list, and 4
        // starts an external view intent. Any other position does nothing.
        findViewById<RecyclerView>(ViewIds.menuRecyclerView).adapter = SalMainAdapter(menuItems, this) { itemDto, pos ->
            Log.e("MyActivity", "Clicked on item  ${itemDto.titleLabel} at position $pos")

            if(pos == 0){
                val intentSal = Intent(this, SalUsarctivity::class.java)
                intentSal.putExtra("tipoID",pos)
                startActivity(intentSal)
            }
            if(pos == 1){
                val intentSal = Intent(this, SalUsarctivity::class.java)
                intentSal.putExtra("tipoID",pos)
                startActivity(intentSal)
            }

            if(pos == 2){
                val intentSal = Intent(this, SalAulasActivity::class.java)
                intentSal.putExtra("tipo","Professor")
                startActivity(intentSal)
            }

            if(pos == 3){
                val intentSal = Intent(this, SalListaAlunosActivity::class.java)
                startActivity(intentSal)
            }

            if(pos == 4){
                // Opens the support chat page in the browser or messenger app.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse("https://m.me/example-page"))
                startActivity(intent)

            }
        }

        // The whole invite layout and its button start the same share flow.
        findViewById<FrameLayout>(ViewIds.inviteLayout).setBackgroundColor(AppUtils.resolveColor(this, R.attr.colorAccent))
        findViewById<FrameLayout>(ViewIds.inviteLayout).setOnClickListener { view ->
            this.shareInviteLink()
        }

        findViewById<Button>(ViewIds.inviteButton).setOnClickListener { view ->
            this.shareInviteLink()
        }

        if(userType == "Aluno"){
            findViewById<FrameLayout>(ViewIds.inviteLayout).visibility = View.GONE
            findViewById<Button>(ViewIds.inviteButton).visibility = View.GONE
        }

        if (purchasedNoAds == false) {
        }

    }

    /**
     * Does nothing when no user is signed in. Otherwise it puts the user's uid into the invitedby
     * query parameter and asks Firebase for a short link. Only a success listener is attached, so
     * if link creation fails, no message is sent.
     */
    fun shareInviteLink() {
        val curUser = FirebaseAuth.getInstance().currentUser
        if (curUser != null) {
            val userHandle = curUser.uid

            val invitationLink = "https://reader-app.example/?invitedby=$userHandle"

            // The activity is captured so the async success callback can hand the result back to
            // it.
            val activity = this@SalMainActivity


            FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(Uri.parse(invitationLink))
                    .setDomainUriPrefix("https://links.reader-app.example")
                    .setAndroidParameters(DynamicLink.AndroidParameters.Builder("com.example.scripturereader")
                            .setMinimumVersion(752)
                            .build())
                    .setIosParameters(DynamicLink.IosParameters.Builder("com.example.scripturereader.ios")
                            .setAppStoreId("YOUR_APP_STORE_ID")
                            .setMinimumVersion("6.5.5")
                            .build())
                    .buildShortDynamicLink()
                    .addOnSuccessListener { result ->

                        activity.onInviteLinkReady(result)
                    }

        }
    }

    /**
     * Puts the inviter's display name into the subject and the stored short link into both the
     * plain and HTML bodies, then lets the user pick a sharing app.
     */
    fun sendInviteMessage() {
        val curUser = FirebaseAuth.getInstance().currentUser
        val dynamicLinkUri = inviteUri

        val inviterName = curUser?.displayName
        var subject = getString(R.string.sal_convida_subject)
        subject = String.format(subject, inviterName)

        var body = dynamicLinkUri.toString()
        body = String.format(getString(R.string.sal_convida_corpo), body)

        var bodyHtml = dynamicLinkUri.toString()
        bodyHtml = String.format(getString(R.string.sal_convida_corpo_html), bodyHtml)

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, body)
        intent.putExtra(Intent.EXTRA_HTML_TEXT, bodyHtml)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // The MIME type is plain text even though an HTML body is also attached as an extra.
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, getString(R.string.sal_convite)))
    }

    /**
     * Stores the short link before sending, because sendInviteMessage reads it from inviteUri.
     */
    private fun onInviteLinkReady(result: ShortDynamicLink) {
        inviteUri = result.shortLink
        this.sendInviteMessage()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.history, menu)

        // mutate() gives each icon its own drawable state, so tinting it white does not change
        // other uses of the same resource.
        if (AppUtils.isLightTheme(themeMode)) {
            for (i in 0 until menu.size()) {
                val oldDrawable = menu.getItem(i).icon
                if (oldDrawable != null) {
                    oldDrawable.mutate()
                    oldDrawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            // After confirmation, removes both teacher keys, saves asynchronously with apply and
            // asks the backup service to back up the changed data. It then opens a home screen
            // chosen by the "escolheumenu" preference.
            R.id.erasehistory -> AlertDialog.Builder(
                this)
                .setTitle(getString(R.string.sal_remover_prof_title))
                .setMessage(getString(R.string.sal_remover_prof_message))
                .setPositiveButton(getString(R.string.sal_remover)) { dialog, which ->
                    prefsEditor?.remove("sal_professor")
                    prefsEditor?.remove("sal_professor_key")
                    prefsEditor?.apply()
                    backupManager?.dataChanged()

                    // This local hides the themeMode field; here it holds the menu-style
                    // preference, and the default of 1 selects the drawer screen.
                    val themeMode = prefs?.getInt("escolheumenu", 1) ?: 1
                    val i = if (themeMode == 1) {
                        Intent(
                            applicationContext,
                            YourAppMainActivityDrawer::class.java
                        )
                    }
                    else{
                        Intent(applicationContext, YourAppMainActivity::class.java)
                    }

                    // This activity is not finished, so it stays on the back stack under the new
                    // screen.
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    startActivity(i)
                }
                .setNegativeButton(getString(
                    android.R.string.cancel
                )) { dialog, which -> }
                .show()

            else -> return super.onOptionsItemSelected(item)
        }
        // Both the home and erase items count as handled.
        return true
    }

    /**
     * These lifecycle overrides only call the superclass.
     */
    public override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

}
