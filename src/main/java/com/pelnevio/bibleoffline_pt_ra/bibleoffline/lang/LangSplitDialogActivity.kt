package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang

import android.Manifest
import android.app.Activity
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.VersionAdapter
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer

/**
 * Dialog of the reader's "change version" menu item (MainNewFragment, changeVer). The switch sets
 * prefs "split", the split reading mode: the home screen then starts at the biblia_split
 * destination. The list shows the versions on this device (as LangNewActivity's second tab); a tap
 * installs that version through VersionAdapter. OK stores the switch and, when it changed, reopens
 * the home screen ("escolheumenu" 1, the default, is the drawer home) so that it starts in the
 * chosen mode.
 */
class LangSplitDialogActivity : AppCompatActivity(), VersionAdapter.OnPermissionNeededListener {

    private var prefs: SharedPreferences? = null
    private var backupManager: BackupManager? = null
    private var pendingPosition = -1
    private lateinit var versions: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        backupManager = BackupManager(this)
        val mode = prefs?.getInt("modo", 0) ?: 0
        setTheme(if (mode == 1 || mode == 15) R.style.Theme_AppCompat_Dialog else R.style.Theme_AppCompat_Light_Dialog)
        setContentView(R.layout.rd_lang_split_dialog)

        val split = prefs?.getBoolean("split", false) ?: false
        val splitSwitch = findViewById<SwitchCompat>(R.id.rd_split_switch)
        splitSwitch.isChecked = split

        versions = findViewById(R.id.rd_split_versions)
        versions.layoutManager = LinearLayoutManager(this)
        val adapter = VersionAdapter(LangNewActivity.versionItems(this, true), this, this)
        LangNewActivity.markCurrentVersion(adapter, prefs?.getString("versaob", getString(R.string.versaob)))
        versions.adapter = adapter

        findViewById<Button>(R.id.rd_split_ok).setOnClickListener {
            if (splitSwitch.isChecked != split) {
                prefs?.edit()?.putBoolean("split", splitSwitch.isChecked)?.commit()
                backupManager?.dataChanged()
                val home = if ((prefs?.getInt("escolheumenu", 1) ?: 1) == 1) {
                    Intent(this, YourAppMainActivityDrawer::class.java)
                } else {
                    Intent(this, YourAppMainActivity::class.java)
                }
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(home)
            }
            finish()
        }
    }

    override fun requestPermission(v: View, position: Int) {
        pendingPosition = position
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != STORAGE_PERMISSION_REQUEST) return
        if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            repeatTap(pendingPosition)
        } else {
            Snackbar.make(findViewById(R.id.rd_split_root), R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show()
        }
    }

    /** Sign-in results of VersionAdapter.startSignIn (request codes 101 to 116). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode in 101..116 && resultCode == Activity.RESULT_OK &&
            FirebaseAuth.getInstance().currentUser != null
        ) {
            repeatTap(prefs?.getInt("positionlang", -1) ?: -1)
        }
    }

    /** Taps the row again, once sign-in or the permission the first tap needed is there. */
    private fun repeatTap(position: Int) {
        if (position < 0) return
        versions.post {
            versions.findViewHolderForAdapterPosition(position)?.itemView?.performClick()
        }
    }

    companion object {
        private const val STORAGE_PERMISSION_REQUEST = 1
    }
}
