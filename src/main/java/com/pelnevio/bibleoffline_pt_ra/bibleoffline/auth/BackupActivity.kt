/*
 * Reads and writes one database node, users/<uid>/backup, which holds a timestamp "data" and a
 * list "dados" of preference entries. saveBackup walks every preference, filters it through
 * isBackedUp and tags each value with its type. restoreBackup reads the list back once and writes
 * each entry with the matching SharedPreferences setter. Both paths use the same filter, so
 * restricted keys are skipped even if a stored copy contains them, and after a save showLastBackup
 * reads the timestamp again to refresh the label.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import android.app.backup.BackupManager
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.bible.ui.AppUtils
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.pelnevio.bibleoffline_ko.R
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Copy of the user's data in the signed-in account. The app keeps notes, bookmarks, colour marks,
 * reading progress and settings in the "Options" preferences; "save" stores them under
 * users/&lt;uid&gt;/backup (replacing the previous copy) and "restore" writes that copy back.
 * Purchase and role records (compra_*, purchaseData, sal_*) are neither saved nor restored: they
 * come only from the screens that grant them. Opened from the profile, after a sign-in when needed.
 */
class BackupActivity : AppCompatActivity() {

    private lateinit var preferences: SharedPreferences
    /**
     * Null until a signed-in user is found; the buttons are wired only after it is set.
     */
    private var backupRef: DatabaseReference? = null
    private lateinit var lastBackupView: TextView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = getSharedPreferences("Options", MODE_PRIVATE)
        val mode = preferences.getInt("modo", 0)
        // The theme must be set before setContentView; mode 0 keeps the default theme.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }
        setContentView(R.layout.activity_backup)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.cgp_backup_titulo)

        lastBackupView = findViewById(R.id.backup_ultimo)
        progressBar = findViewById(R.id.backup_progresso)
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            // Without a signed-in user there is no path to read or write, so the screen closes.
            finish()
            return
        }
        backupRef = FirebaseDatabase.getInstance().reference.child("users").child(user.uid).child("backup")
        findViewById<Button>(R.id.backup_salvar).setOnClickListener { saveBackup() }
        findViewById<Button>(R.id.backup_restaurar).setOnClickListener { restoreBackup() }
        showLastBackup()
    }

    private fun isBackedUp(key: String): Boolean {
        // Example: "compra_apostolica" and any "sal_" key are excluded, while "modo" is kept.
        return !key.startsWith("compra_") && key != "purchaseData" && !key.startsWith("sal_")
    }

    /** Each entry is stored as {chave, tipo, valor}, as preference keys may hold characters a database key cannot. */
    private fun saveBackup() {
        val entries = ArrayList<Map<String, Any>>()
        for ((key, value) in preferences.all) {
            // Null values and filtered keys are dropped from the copy.
            if (value == null || !isBackedUp(key)) continue
            val type = when (value) {
                is String -> "string"
                is Int -> "int"
                is Long -> "long"
                is Float -> "float"
                is Boolean -> "boolean"
                is Set<*> -> "set"
                else -> continue
            }
            // A string set is stored as a list, as the database has lists but no set type.
            val stored: Any = if (value is Set<*>) value.map { it.toString() } else value
            entries.add(mapOf("chave" to key, "tipo" to type, "valor" to stored))
        }
        val backup = HashMap<String, Any>()
        // Save time in milliseconds, read back by showLastBackup.
        backup["data"] = System.currentTimeMillis()
        backup["dados"] = entries
        progressBar.visibility = View.VISIBLE
        // setValue replaces the whole node, so entries of an older backup that are absent now are
        // removed.
        backupRef?.setValue(backup)?.addOnCompleteListener { task ->
            progressBar.visibility = View.GONE
            showMessage(if (task.isSuccessful) R.string.cgp_backup_salvo else R.string.unknown_error)
            showLastBackup()
        }
    }

    private fun restoreBackup() {
        progressBar.visibility = View.VISIBLE
        backupRef?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                progressBar.visibility = View.GONE
                if (!snapshot.hasChild("dados")) {
                    showMessage(R.string.cgp_backup_nenhum)
                    return
                }
                val editor = preferences.edit()
                // Stored values overwrite current ones; preferences absent from the backup are
                // left as they are.
                for (entry in snapshot.child("dados").children) {
                    val key = entry.child("chave").getValue(String::class.java) ?: continue
                    if (!isBackedUp(key)) continue
                    val value = entry.child("valor")
                    // An unknown or missing tipo matches no branch, so the entry is skipped.
                    when (entry.child("tipo").getValue(String::class.java)) {
                        "string" -> editor.putString(key, value.getValue(String::class.java))
                        "int" -> editor.putInt(key, (value.value as? Number)?.toInt() ?: 0)
                        "long" -> editor.putLong(key, (value.value as? Number)?.toLong() ?: 0L)
                        "float" -> editor.putFloat(key, (value.value as? Number)?.toFloat() ?: 0f)
                        "boolean" -> editor.putBoolean(key, value.value == true)
                        "set" -> editor.putStringSet(key, value.children.mapNotNull { it.value?.toString() }.toSet())
                    }
                }
                // commit writes synchronously, so the values are saved before the Android backup
                // service is told they changed.
                editor.commit()
                BackupManager(this@BackupActivity).dataChanged()
                showMessage(R.string.cgp_backup_restaurado)
            }

            override fun onCancelled(error: DatabaseError) {
                progressBar.visibility = View.GONE
                showMessage(R.string.unknown_error)
            }
        })
    }

    private fun showLastBackup() {
        backupRef?.child("data")?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing "data" child, meaning no backup yet, gives null.
                val time = (snapshot.value as? Number)?.toLong()
                lastBackupView.text = if (time == null) {
                    getString(R.string.cgp_backup_nenhum)
                } else {
                    val format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault())
                    getString(R.string.cgp_backup_ultimo, format.format(Date(time)))
                }
            }

            // After a read error the label keeps the text it already had.
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    private fun showMessage(messageRes: Int) {
        Snackbar.make(findViewById(R.id.backup_root), messageRes, Snackbar.LENGTH_LONG).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
