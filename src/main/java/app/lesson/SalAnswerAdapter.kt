/*
 * Shows a list of StudyItem entries, each as a card with perguntaAluno as a label and script
 * inside a text input with a fixed hint. onCreateViewHolder inflates the row layout.
 * onBindViewHolder wires a card click that passes the item and its bound position to
 * clickListener, then the holder fills the views.
 */
package app.lesson

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.StudyItem
import com.pelnevio.bibleoffline_ko.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.android.synthetic.main.sal_item_resposta_aluno.view.*

class SalAnswerAdapter(private val notes: List<StudyItem>, private val context: Context, val clickListener: (StudyItem, Int) -> Unit ) : RecyclerView.Adapter<SalAnswerAdapter.SalAnswerViewHolder>() {

    private fun onItemClick(note: StudyItem, position: Int, view: View) {
        clickListener.invoke(note, position)
    }

    override fun onBindViewHolder(holder: SalAnswerViewHolder, position: Int) {
        val currentItem = notes[position]
        // The listener captures the position as it was at bind time. It is set again on each bind,
        // so a recycled card reports its newest item.
        holder.itemView.card.setOnClickListener{
            onItemClick(currentItem, position, it)
        }
        holder.bind(currentItem)

    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalAnswerViewHolder {
        val itemView = LayoutInflater.from(context)
                .inflate(R.layout.sal_item_resposta_aluno, parent, false)
        return SalAnswerViewHolder(itemView)
    }

    class SalAnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(note: StudyItem) {

            val tvnumeropergunta = itemView.findViewById<TextView>(R.id.tvnumeropergunta)
            val tvpalavraschave = itemView.findViewById<TextView>(R.id.tvpalavraschave)
            val bt_palavra = itemView.findViewById<Button>(R.id.bt_palavra)
            val cardterceiro = itemView.findViewById<TextInputLayout>(R.id.cardterceiro)
            val et_terceiro_posicao = itemView.findViewById<TextInputEditText>(R.id.et_terceiro_posicao)

            // Every visibility is set on every bind, so a recycled row never keeps a state left by
            // an earlier use. The number label and button stay hidden, and the label and input
            // stay shown.
            tvnumeropergunta.visibility = View.GONE
            bt_palavra.visibility = View.GONE
            tvpalavraschave.visibility = View.VISIBLE
            cardterceiro.visibility = View.VISIBLE

            tvpalavraschave.text = note.perguntaAluno
            cardterceiro.hint = "Resposta feita pelo Aluno"
            et_terceiro_posicao.setText(note.script)

        }
    }
}
