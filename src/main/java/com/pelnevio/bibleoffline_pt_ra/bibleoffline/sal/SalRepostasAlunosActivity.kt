/*
 * Lists the questions of one lesson, each with the answer one student wrote. onCreate applies the
 * saved theme and reads the two keys from the extras. It then titles the screen, sets up a
 * one-column list, shows the progress bar and calls loadAnswers. loadAnswers makes two one-time
 * reads, one inside the other: the lesson's questions first, then the student's answers. Only when
 * both snapshots are in hand does it fill the shared answers list, attach a new adapter and hide
 * the progress bar. A cancelled read at either step only hides the progress bar, so the list stays
 * empty.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.lesson.SalAnswerAdapter
import app.model.StudyItem
import com.pelnevio.bibleoffline_ko.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import views.ViewIds
import java.util.Locale

/**
 * One student's answers to one lesson, for the teacher (SalListaAlunosAulasActivity, extras
 * userkey and aulakey). Each row is a student question of the lesson,
 * gep/<alunos branch>/<aulakey>/perguntas/<item-NN>/perguntaAluno, with the answer the student
 * wrote, gep/tarefas/<userkey>/<aulakey>/respostas/<item-NN>/script.
 */
class SalRepostasAlunosActivity : AppCompatActivity() {

    /**
     * Theme mode from the "Options" preferences; 0 keeps the layout's default theme, and 1 or more
     * picks a theme through AppUtils.themeFor.
     */
    private var modo = 0
    private var userKey = ""
    private var aulaKey = ""
    val answers = ArrayList<StudyItem>()

    /**
     * Builds the question path from the Bible version and the device language, reads the
     * questions, and only then reads the answers, so each question row can look up its answer by
     * the same child key.
     */
    private fun loadAnswers() {
        val prefs = getSharedPreferences("Options", 0)
        val versaob = prefs.getString("versaob", getString(R.string.versaob))
        // The same language rule as the lesson pages (app.lesson.QuestionsFragment).
        val lingua = Locale.getDefault().language
        // Any language other than these three falls back to "en"; for example a German device
        // ("de") reads the English branch.
        val language = if (lingua.contains("pt")) "pt" else if (lingua.contains("es")) "es" else if (lingua.contains("fr")) "fr" else "en"
        val branch = AppUtils.checkLinguaGEP(versaob, language, "alunos")

        val db = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference("")
        // addListenerForSingleValueEvent reads the value once, so answers the student saves later
        // do not refresh this screen.
        db.child("gep").child(branch).child(aulaKey).child("perguntas")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                // A failed question read ends the wait with no rows and no message.
                override fun onCancelled(databaseError: DatabaseError) {
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                }

                override fun onDataChange(questions: DataSnapshot) {
                    // Started inside the first callback so that both the questions snapshot and
                    // the answers snapshot exist when the rows are built.
                    db.child("gep").child("tarefas").child(userKey).child(aulaKey).child("respostas")
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onCancelled(databaseError: DatabaseError) {
                                findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            }

                            override fun onDataChange(respostas: DataSnapshot) {
                                // Cleared first so the rows do not double if the reads complete
                                // again on the same list.
                                answers.clear()
                                for (question in questions.children) {
                                    val item = StudyItem()
                                    // A question whose value is null leaves perguntaAluno null
                                    // rather than skipping the row.
                                    item.perguntaAluno = question.getValue(StudyItem::class.java)?.perguntaAluno
                                    // The answer is looked up under the question's own key, such
                                    // as item-01. A question the student has not answered still
                                    // gets a row, with a null script.
                                    item.script = respostas.child(question.key ?: "").child("script").getValue(String::class.java)
                                    // The question key ties the row to its answer node for the
                                    // adapter.
                                    item.respostakey = question.key
                                    item.aulakey = aulaKey
                                    item.alunokey = userKey
                                    item.tipo = "resposta"
                                    answers.add(item)
                                }
                                // A new adapter is set on every load; a tap on a row only logs its
                                // key and position.
                                findViewById<RecyclerView>(ViewIds.recyclerView).adapter =
                                    SalAnswerAdapter(answers, this@SalRepostasAlunosActivity) { itemDto, position ->
                                        Log.e("MyActivity", "Clicked on item  " + itemDto.respostakey + " at position " + position)
                                    }
                                findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            }
                        })
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("Options", 0)
        modo = prefs.getInt("modo", 0)
        // Runs before setContentView, because the theme has to be set before the layout is
        // inflated.
        if (modo >= 1) setTheme(AppUtils.themeFor(modo, true))
        setContentView(R.layout.activity_profetizando_main)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Missing extras leave empty keys, and the reads then go to paths with empty segments.
        userKey = intent.extras?.getString("userkey", "") ?: ""
        aulaKey = intent.extras?.getString("aulakey", "") ?: ""

        // "aula03" is shown as "Aula 3".
        val aulaNumber = aulaKey.removePrefix("aula").toIntOrNull()?.toString() ?: aulaKey
        // A key without a number after "aula", such as "intro", shows as is; "aula10" shows as 10.
        title = getString(R.string.sal_aula) + " " + aulaNumber

        val list = findViewById<RecyclerView>(ViewIds.recyclerView)
        list.setHasFixedSize(true)
        // A span count of 1 gives a single-column list.
        list.layoutManager = GridLayoutManager(this, 1)
        // Stays visible until one of the read callbacks hides it.
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        loadAnswers()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The action-bar up arrow behaves like the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
