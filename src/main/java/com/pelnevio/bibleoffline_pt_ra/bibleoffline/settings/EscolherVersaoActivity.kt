/*
 * Lets the user choose between a classic main menu and a drawer main menu, then opens the chosen
 * one. The choice is kept in the "Options" preferences under "escolheumenu" (2 for classic, 1 for
 * drawer). onCreate reads that value and the theme mode, applies the theme before inflating the
 * layout, and pre-checks the matching box. The two checkbox listeners keep the boxes mutually
 * exclusive. Both done controls call openSelectedMenu, which saves the choice, forwards the
 * incoming intent's extras and data to the chosen main activity, and closes this screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import views.ViewIds
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer

class EscolherVersaoActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from "modo"; only values of 1 or more change the theme, so 0 keeps the
     * layout's default theme.
     */
    private var mode: Int = 0
    /**
     * Defaults to 1, so a user with no saved choice sees the drawer box pre-checked.
     */
    private var menuOption: Int = 1

    /**
     * Only reacts to a box becoming checked; unchecking a box leaves the other alone, so both
     * boxes can end up unchecked.
     */
    private val radioClassicClick = CompoundButton.OnCheckedChangeListener { _, b ->
        if (b) {
            val radioDrawer: CheckBox = findViewById(ViewIds.drawerMenuCheckBox)
            radioDrawer.isChecked = false
        }
    }

    private val radioDrawerClick = CompoundButton.OnCheckedChangeListener { _, b ->
        if (b) {
            val radioClassic: CheckBox = findViewById(ViewIds.classicMenuCheckBox)
            radioClassic.isChecked = false
        }
    }

    /**
     * Tapping a preview image checks its checkbox; the checked-change listener then unchecks the
     * other box, so the image acts like a radio button.
     */
    fun checkImages(view: View) {
        val image: ImageView = view as ImageView
        val img1: ImageView = findViewById(ViewIds.classicMenuImage)
        if (img1 == image) {
            val checkBox: CheckBox = findViewById(ViewIds.classicMenuCheckBox)
            checkBox.isChecked = true
        }
        val img2: ImageView = findViewById(ViewIds.drawerMenuImage)
        if (img2 == image) {
            val checkBox: CheckBox = findViewById(ViewIds.drawerMenuCheckBox)
            checkBox.isChecked = true
        }
    }

    /**
     * Only the classic box is tested, so any state where it is unchecked, including neither box
     * checked, saves 1 and opens the drawer activity.
     */
    fun openSelectedMenu() {
        val extras = intent.extras
        val data = intent.data
        val i: Intent
        val radioClassic: CheckBox = findViewById(ViewIds.classicMenuCheckBox)
        if (radioClassic.isChecked) {
            //1 is drawer menu 2 is classic menu
            prefsEditor?.putInt("escolheumenu", 2)
            prefsEditor?.apply()

            i = Intent(this, YourAppMainActivity::class.java)

        } else {
            //1 is drawer menu 2 is classic menu
            prefsEditor?.putInt("escolheumenu", 1)
            prefsEditor?.apply()

            i = Intent(this, YourAppMainActivityDrawer::class.java)

        }
        // Carries the launching intent's extras and data through, so whatever opened this screen
        // still reaches the main activity.
        if (extras != null) {
            i.putExtras(extras)
        }
        if (data != null) {
            i.data = data
        }
        // Shows the spinner while the next activity starts.
        val progBar: ProgressBar = findViewById(ViewIds.progressBar)
        progBar.visibility = View.VISIBLE
        this.startActivity(i)
        // Finishing removes this chooser from the back stack, so Back from the main menu does not
        // return here.
        this.finish()
    }

    private val doneClassicClick = View.OnClickListener {
        openSelectedMenu()
    }

    private val doneDrawerClick = View.OnClickListener {
        openSelectedMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        mode = prefs?.getInt("modo", 0) ?: 0
        menuOption = prefs?.getInt("escolheumenu", 1) ?: 1

        // Marks that the menu chooser has been shown by setting "menufirst".
        prefsEditor?.putBoolean("menufirst", true)
        prefsEditor?.apply()

        if (mode >= 1) {
            // setTheme has to run before setContentView, or the inflated views keep the old theme.
            setTheme(AppUtils.themeFor(mode, false))
        }
        setContentView(R.layout.activity_escolher_versao)

        //this makes it full screen
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val radioClassic: CheckBox = findViewById(ViewIds.classicMenuCheckBox)
        radioClassic.setOnCheckedChangeListener(radioClassicClick)
        val radioDrawer: CheckBox = findViewById(ViewIds.drawerMenuCheckBox)
        radioDrawer.setOnCheckedChangeListener(radioDrawerClick)

        val button: Button = findViewById(ViewIds.doneButton)
        button.setOnClickListener(doneClassicClick)
        val buttonSecond: ImageView = findViewById(ViewIds.doneImage)
        buttonSecond.setOnClickListener(doneDrawerClick)

        // The listeners are attached first, so checking one box here also fires its listener and
        // keeps the other box unchecked.
        if(menuOption == 2) {
            radioClassic.isChecked = true
        } else {
            radioDrawer.isChecked = true
        }

    }
}
