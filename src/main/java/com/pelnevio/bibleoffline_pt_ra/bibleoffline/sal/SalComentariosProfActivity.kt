/*
 * Loads and saves a single text note per lesson question in Firebase Realtime Database. onCreate
 * reads the aulaid and perguntaid extras, builds a readable title from them, and reads the note
 * once through noteRef. The save menu item writes the field's text back through the same path.
 * noteRef depends on both ids, so they are set in onCreate before any read or write happens.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.bible.ui.AppUtils
import com.pelnevio.bibleoffline_ko.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * The teacher's own notes on one lesson question, opened from the "anotacoes" row of a question
 * (app.lesson.NoteAdapter) with the extras aulaid ("aula01") and perguntaid ("pergunta-01"). The
 * note is kept in the lessons database under gep/users/<uid>/comentarios/<aulaid>/<perguntaid>.
 */
class SalComentariosProfActivity : AppCompatActivity() {

    /**
     * Theme mode from "Options". It is kept so onCreateOptionsMenu can tint icons for the light
     * theme.
     */
    private var modo = 0
    private var aulaId = ""
    private var perguntaId = ""

    /**
     * Rebuilt on every call rather than cached, so the path uses whichever user is signed in at
     * that moment.
     */
    private fun noteRef(): DatabaseReference {
        val user = FirebaseAuth.getInstance().currentUser
        return FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
            .child("gep").child("users").child(user?.uid ?: "")
            .child("comentarios").child(aulaId).child(perguntaId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("Options", 0)
        modo = prefs.getInt("modo", 0)
        if (modo >= 1) setTheme(AppUtils.themeFor(modo, true))
        setContentView(R.layout.activity_sal_comentarios_prof)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.sal_anotacoes)

        // Missing extras become empty strings. Both ids end up as path segments in noteRef.
        aulaId = intent.extras?.getString("aulaid", "") ?: ""
        perguntaId = intent.extras?.getString("perguntaid", "") ?: ""

        // "aula03" and "pergunta-02" are shown as "Aula 3 - Pergunta 2".
        val aulaNumber = aulaId.removePrefix("aula").toIntOrNull()?.toString() ?: aulaId
        // If a prefix is absent or the rest is not a number, the raw id is shown: "q5" stays "q5".
        // Converting to Int and back drops leading zeros.
        val perguntaNumber = perguntaId.removePrefix("pergunta-").toIntOrNull()?.toString() ?: perguntaId
        findViewById<TextView>(R.id.salComentarioTitle).text =
            getString(R.string.sal_aula) + " " + aulaNumber + " - " + getString(R.string.sal_pergunta) + " " + perguntaNumber

        // A single read fills the field at most once, so later remote changes never replace what
        // is being typed. A null note leaves the field empty, and a cancelled read changes
        // nothing.
        noteRef().addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val note = dataSnapshot.getValue(String::class.java)
                if (note != null) {
                    findViewById<TextInputEditText>(R.id.salComentarioText).setText(note)
                }
            }
        })
    }

    /**
     * The whole field text is written, so an empty field stores an empty string. The snackbar
     * appears right after setValue is issued, without waiting for the write to complete.
     */
    private fun saveNote() {
        val text = findViewById<TextInputEditText>(R.id.salComentarioText).text.toString()
        noteRef().setValue(text)
        Snackbar.make(findViewById(R.id.salComentarioText), R.string.sal_anotacao_salva, Snackbar.LENGTH_LONG).show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        // Icons are tinted white on the light theme. mutate gives each icon its own drawable
        // state, so the tint does not spread to other users of the same resource.
        if (AppUtils.lightTema(modo)) {
            for (i in 0 until menu.size()) {
                val icon = menu.getItem(i).icon
                if (icon != null) {
                    icon.mutate()
                    icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                saveNote()
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
