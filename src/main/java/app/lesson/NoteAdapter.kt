/*
 * Shows a list of lesson items as cards in a RecyclerView and, for the item type "perguntaAluno",
 * lets the user type an answer that is written to Firebase Realtime Database. NoteAdapter inflates
 * one card per item and forwards card taps to the caller's lambda. NoteViewHolder.bind reads the
 * item's tipo string and shows or hides the score text, label, button, text field and video
 * thumbnail to match. For answer items, a ValueEventListener fills the field from the stored
 * answer. The holder's edited and answer fields decide whether losing focus should save the text
 * again.
 */
package app.lesson

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.InputType
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import app.bible.ui.AppUtils
import views.ViewIds
import app.model.StudyItem

import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalComentariosProfActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

/**
 * Holds a read-only list of items, the activity used for inflation and launching, and a callback
 * that receives the tapped item with its adapter position.
 */
class NoteAdapter(private val notes: List<StudyItem>,
                  val host: FragmentActivity?,
                  val clickListener: (StudyItem, Int) -> Unit) : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {
    override fun getItemCount() = notes.size

    /**
     * Binding runs again each time a recycled holder is reused, so the click listener and every
     * view state below are set on each call rather than once per holder.
     */
    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notes[position]

        // Setting the listener replaces the one from the previous bind, so the callback always
        // gets this position's item and index.
        holder.itemView.findViewById<CardView>(ViewIds.card).setOnClickListener {
            clickListener(note, position)
        }

        // host must be non-null here, because the !! throws a NullPointerException otherwise; the
        // application context is what the "anotacoes" branch later starts its activity from.
        holder.bind(note, host?.application!!)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        // Inflating through host gives the card views the activity's context and theme;
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(host).inflate(R.layout.sal_item, parent, false)
        return NoteViewHolder(view)
    }

    /**
     * Keeps per-holder state shared between the editor, focus and database listeners that bind
     * attaches for "perguntaAluno" items.
     */
    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        
        /**
         * Set to true after a Done-key save, so the next focus loss does not write the same text a
         * second time.
         */
        var edited = false
        /**
         * Last answer text loaded from the database; a focus-loss save is skipped while the field
         * still equals it.
         */
        var answer = ""

        // Later matches override earlier ones, so the highest matching number wins
        fun getArgumentNumber(mstring:String):String{
            // Stays "1" when the string holds none of the two-digit codes "02" through "16", e.g.
            // "argumento7" returns "1".
            var result = "1"
            if (mstring.contains("01")) {
            }
            if (mstring.contains("02")) {
                result = "2"
            }
            if (mstring.contains("03")) {
                result = "3"
            }
            if (mstring.contains("04")) {
                result = "4"
            }
            if (mstring.contains("05")) {
                result = "5"
            }
            if (mstring.contains("06")) {
                result = "6"
            }
            if (mstring.contains("07")) {
                result = "7"
            }
            if (mstring.contains("08")) {
                result = "8"
            }
            if (mstring.contains("09")) {
                result = "9"
            }
            if (mstring.contains("10")) {
                result = "10"
            }
            if (mstring.contains("11")) {
                result = "11"
            }
            if (mstring.contains("12")) {
                result = "12"
            }
            if (mstring.contains("13")) {
                result = "13"
            }
            if (mstring.contains("14")) {
                result = "14"
            }
            if (mstring.contains("15")) {
                result = "15"
            }
            if (mstring.contains("16")) {
                result = "16"
            }
            // Example: "argumento05" matches only "05" and returns "5", while "argumento12" passes
            // over "02" and returns "12".
            return result
        }

        fun bind(note: StudyItem, context: Context) {
            val score = itemView.findViewById<TextView>(ViewIds.score)
            val questions = itemView.findViewById<TextView>(ViewIds.questions)
            val questionsbt = itemView.findViewById<Button>(ViewIds.questionsButton)
            val textField = itemView.findViewById<TextInputLayout>(ViewIds.textField)
            val editText = itemView.findViewById<TextInputEditText>(ViewIds.editText)
            val miniatureCard = itemView.findViewById<ConstraintLayout>(ViewIds.miniatureCard)
            val imageview = itemView.findViewById<ImageView>(ViewIds.imageView)
            // Resets visibility to a common default before the type checks, because a recycled
            // holder may still show the layout of a different item type.
            score.visibility = View.VISIBLE
            questions.visibility = View.VISIBLE
            questionsbt.visibility = View.GONE
            textField.visibility = View.GONE
            // Each tipo check is a separate if, not else-if, but only the "argumento" check uses
            // contains, so an exact type value selects at most one of the other branches.
            if (note.tipo == "perguntaAluno") {
                score.visibility = View.VISIBLE
                questions.visibility = View.VISIBLE
                questionsbt.visibility = View.GONE
                textField.visibility = View.VISIBLE
                questions.text = itemView.context.getString(R.string.sal_pergunta)
                questions.setTextColor(AppUtils.resColor(itemView.context, R.attr.colorAccent))
                score.text = note.perguntaAluno
                textField.hint = itemView.context.getString(R.string.sal_resposta_hint)
                // Done as the IME action and plain text input are needed for the editor listener
                // below to receive IME_ACTION_DONE.
                editText.imeOptions = EditorInfo.IME_ACTION_DONE
                editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
                editText.setOnEditorActionListener(object : TextView. OnEditorActionListener {

                    override fun onEditorAction(textView1: TextView, id: Int, keyEvent: KeyEvent?): Boolean {
                        if (id == EditorInfo.IME_ACTION_DONE) {
                            // Writes the field's text to
                            // gep/tarefas/<alunokey>/<aulakey>/respostas/<respostakey>/script in
                            // the database instance named in the call; setValue returns before the
                            // write completes.
                            var mRef = FirebaseDatabase.getInstance("https://study-db.example/").getReference("") as DatabaseReference
                            mRef.child("gep").child("tarefas")
                                    .child((note.alunokey).toString())
                                    .child((note.aulakey).toString())
                                    .child("respostas")
                                    .child((note.respostakey).toString())
                                    .child("script")
                                    .setValue((editText.text).toString())
                            val msnackbar = Snackbar.make((editText.rootView), itemView.context.getString(R.string.sal_resposta_salva), Snackbar.LENGTH_LONG)
                            msnackbar.show()
                            edited = true
                        }

                        // Returning false lets the default Done handling run after the save.
                        return false
                    }

                })
                
                
                // Saves on focus loss only when the field is non-empty, was not just saved by
                // Done, and differs from the loaded answer; e.g. if the answer was "abc" and the
                // text is still "abc", no write happens.
                editText.setOnFocusChangeListener{ _, hasFocus ->
                    if (!hasFocus && (!edited) && (editText.text!!.length >= 1) && (!(answer.contentEquals((editText.text).toString())))) {
                        var mRef = FirebaseDatabase.getInstance("https://study-db.example/").getReference("") as DatabaseReference
                        mRef.child("gep").child("tarefas")
                            .child((note.alunokey).toString())
                            .child((note.aulakey).toString())
                            .child("respostas")
                            .child((note.respostakey).toString())
                            .child("script")
                            .setValue((editText.text).toString())
                            val msnackbar = Snackbar.make((editText.rootView), itemView.context.getString(R.string.sal_resposta_salva), Snackbar.LENGTH_LONG)
                            msnackbar.show()
                            // Clearing edited after a focus-loss save lets later focus losses save
                            // again once the text changes.
                            edited = false
                    }
                }
                
                var mRef = FirebaseDatabase.getInstance("https://study-db.example/").getReference("") as DatabaseReference
                // Reads the same path the two saves write; the listener fires once with the
                // current value and again on every remote change, overwriting the field each time.
                mRef.child("gep").child("tarefas").child((note.alunokey).toString()).child((note.aulakey).toString()).child("respostas").child((note.respostakey).toString()).child("script").addValueEventListener(AnswerListener(editText,this))
            }
            if (note.tipo == "video") {
                val imagem = note.imagem
                // A null imagem leaves the video layout untouched; an empty one hides the
                // thumbnail card.
                if (imagem != null) {
                    questions.text = itemView.context.getString(R.string.sal_video)
                    questions.setTextColor(AppUtils.resColor(itemView.context, R.attr.colorAccent))
                    score.visibility = View.GONE
                    questions.visibility = View.VISIBLE
                    questionsbt.visibility = View.GONE
                    textField.visibility = View.GONE
                    if (imagem.length>=1) {
                        miniatureCard.visibility = View.VISIBLE
                        // imagem is used as the video id inside the thumbnail image URL and passed
                        // unchanged as "EXTRALINK" to the player activity.
                        Picasso.get().load("https://img.youtube.com/vi/" + note.imagem + "/0.jpg").into(imageview)
                        miniatureCard.setOnClickListener {
                            val mintent: Intent = Intent(itemView.context, FullscreenDemoActivity::class.java)
                            mintent.putExtra("EXTRALINK", note.imagem)
                            mintent.putExtra("EXTRATITLE", itemView.context.getString(R.string.sal_explicao_aula))
                            itemView.context.startActivity(mintent)
                        }
                    } else {
                        miniatureCard.visibility = View.GONE
                    }
                }
            }
            if (note.tipo == "objetivo") {
                score.text = note.objetivo
                questions.text = itemView.context.getString(R.string.sal_objetivo)
                questions.setTextColor(AppUtils.resColor(itemView.context, R.attr.colorAccent))
            }
            if (note.tipo == "instrucao") {
                score.text = note.instrucao
                questions.text = itemView.context.getString(R.string.sal_instrucao)
                questions.setTextColor(AppUtils.resColor(itemView.context, R.attr.colorAccent))
            }
            if (note.tipo == "conclusao") {
                score.text = note.conclusao
                questions.text = itemView.context.getString(R.string.sal_conclusao)
                questions.setTextColor(AppUtils.resColor(itemView.context, R.attr.colorAccent))
            }
            if (note.tipo == "pergunta") {
                score.text = note.script
                questions.text = itemView.context.getString(R.string.sal_pergunta)
                questions.setTextColor(AppUtils.resColor(itemView.context, R.attr.colorAccent))
            }
            if (note.tipo == "resposta") {
                score.text = note.script
                questions.text = itemView.context.getString(R.string.sal_resposta)
                questions.setTextColor(AppUtils.resColor(itemView.context, R.attr.colorAccent))
            }
            // tipo must be non-null here, or the !! throws; any tipo containing "argumento" takes
            // this branch.
            if ((note.tipo)?.contains("argumento")!!) {
                score.text = note.script
                // Builds a numbered label, e.g. tipo "argumento03" gives "3ª " followed by the
                // sal_explicacao string and ":".
                questions.text = getArgumentNumber(note.tipo!!) + "ª " + itemView.context.getString(R.string.sal_explicacao) + ":"
                // A cor of 1 gives white label text, and any other value gives black.
                if (note.cor == 1) {
                    questions.setTextColor(Color.WHITE)
                } else {
                    questions.setTextColor(Color.BLACK)
                }
            }
            // The "comentario", "anotacoes", "adicional" and "versiculo" types show only the
            // button; the text views, field and thumbnail are hidden.
            if (note.tipo == "comentario") {
                score.visibility = View.GONE
                questions.visibility = View.GONE
                questionsbt.visibility = View.VISIBLE
                textField.visibility = View.GONE
                miniatureCard.visibility = View.GONE
                questionsbt.text = itemView.context.getString(R.string.sal_comentario)
                questionsbt.setOnClickListener{
                    // Shows the item's comentario in a dialog whose OK button only closes it.
                    AlertDialog.Builder(itemView.context).setTitle(itemView.context.getString(R.string.sal_comentario)).setMessage(note.comentario).setPositiveButton(itemView.context.getString(android.R.string.ok)) {
                        dialog, which ->

                    }.show()
                }
            }
            
            if (note.tipo == "anotacoes") {
                score.visibility = View.GONE
                questions.visibility = View.GONE
                questionsbt.visibility = View.VISIBLE
                textField.visibility = View.GONE
                miniatureCard.visibility = View.GONE
                // Uses the application context passed to bind, not the view's context, for both
                // the label and the launch below.
                questionsbt.text = context.getString(R.string.sal_anotacoes)
                questionsbt.setOnClickListener{
                    val intent = Intent( context, SalComentariosProfActivity::class.java )
                    intent.putExtra("aulaid",note.aulakey)
                    intent.putExtra("perguntaid",note.perguntaAluno)
                    // Starting an activity from a non-activity context such as the application
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
            if (note.tipo == "adicional") {
                score.visibility = View.GONE
                questions.visibility = View.GONE
                questionsbt.visibility = View.VISIBLE
                textField.visibility = View.GONE
                miniatureCard.visibility = View.GONE
                questionsbt.text = itemView.context.getString(R.string.sal_comentario)
                questionsbt.setOnClickListener{
                    // Same dialog as "comentario", but the message comes from note.script.
                    AlertDialog.Builder(itemView.context).setTitle(itemView.context.getString(R.string.sal_comentario)).setMessage(note.script).setPositiveButton(itemView.context.getString(android.R.string.ok)) {
                        dialog, which ->

                    }.show()
                }
            }
            
            if (note.tipo == "versiculo") {
                score.visibility = View.GONE
                questions.visibility = View.GONE
                questionsbt.visibility = View.VISIBLE
                textField.visibility = View.GONE
                miniatureCard.visibility = View.GONE
                // The button text is the item's script, and a tap opens the passage screen with
                // the book, chapter and verse values as extras.
                questionsbt.text = note.script
                questionsbt.setOnClickListener{
                    // Logs verisculos, while the intent below carries livro, cap and ver.
                    Log.v("TextoBiblico",note.verisculos.toString())
                    val mintent: Intent = Intent(itemView.context, TextoBiblicoActivity::class.java)
                    mintent.putExtra("bibleoffline.sal.LIVRO", note.livro)
                    mintent.putExtra("bibleoffline.sal.CAP", note.cap)
                    mintent.putExtra("bibleoffline.sal.VER", note.ver)
                    itemView.context.startActivity(mintent)
                }
            }
        }
        
        /**
         * Copies each database value for an answer into the field and records it in the holder's
         * answer, which the focus-loss check compares against.
         */
        class AnswerListener(private val editText: TextInputEditText,private val holder: NoteViewHolder) : ValueEventListener {

        
        override fun onCancelled(error: DatabaseError) {
        }
    
        override fun onDataChange(value: DataSnapshot) {
            // getValue returns null when nothing is stored at the path, so the field is cleared
            // and answer becomes an empty string.
            editText.setText(value.getValue(String::class.java))
            // answer is read back from the field after setText, so it matches exactly what the
            // focus-loss check will see.
            holder.answer = (editText.text).toString()
        }
        }
        }
    }
