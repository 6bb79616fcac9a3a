/*
 * Lists VideoItem lessons as cards with a title, a cover image and a switch whose state is written
 * to a Firebase Realtime Database. Card clicks pass the item and its position to clickListener.
 * bind restores the switch from playImage and then attaches a listener that stores each user
 * toggle through saveStatus.
 */
package app.lesson

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.VideoItem
import com.pelnevio.bibleoffline_ko.R
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.sal_card_alunos_aulas.view.*

class SalStudentCardAdapter(val notes: List<VideoItem>, private val context: Context, val clickListener: (VideoItem, Int) -> Unit ) : RecyclerView.Adapter<SalStudentCardAdapter.SalStudentCardViewHolder>() {

    private fun onItemClick(note: VideoItem, position: Int, view: View) {
        clickListener.invoke(note, position)
    }

    private fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        Log.e("MyActivity", "Clicked on item at position $isChecked")
    }

    override fun onBindViewHolder(holder: SalStudentCardViewHolder, position: Int) {
        val currentItem = notes[position]
        holder.itemView.cardView.setOnClickListener{
            onItemClick(currentItem, position, it)
        }
        // This logging listener is in place only while bind calls setChecked. bind replaces it
        // before any user toggle can reach it.
        holder.itemView.simpleSwitch.setOnCheckedChangeListener{ buttonView, isChecked ->
            onCheckedChanged(buttonView, isChecked)
        }
        holder.bind(currentItem, this.notes, position)

    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalStudentCardViewHolder {
        val itemView = LayoutInflater.from(context)
                .inflate(R.layout.sal_card_alunos_aulas, parent, false)
        return SalStudentCardViewHolder(itemView)
    }

    class SalStudentCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(note: VideoItem, notes: List<VideoItem>, position: Int) {

            val tvnivel = itemView.findViewById<TextView>(R.id.tvnivel)
            val simpleSwitch = itemView.findViewById<Switch>(R.id.simpleSwitch)

            val capaImage = itemView.findViewById<ImageView>(R.id.capaImage)

            // The checked state is restored before the saving listener is attached. This
            // programmatic change therefore only triggers the logging listener and never writes to
            // the database.
            simpleSwitch.setChecked(note.playImage)
            simpleSwitch.setOnCheckedChangeListener{ buttonvIew, isChecked ->
                saveStatus(note, simpleSwitch, buttonvIew, isChecked)
            }

            tvnivel.text = note.tituloLabel
            if (note.capaImageURL != null) {
                Picasso.get()
                        .load(note.capaImageURL)
                        .into(capaImage)
            }


        }

        /**
         * Writes the switch's current isChecked, not the isChecked argument, under
         * gep/tarefas/<commentLabel>/<lesson>. setValue runs asynchronously, and no completion is
         * observed here.
         */
        private fun saveStatus(note: VideoItem, simpleSwitch: Switch, buttonvIew: CompoundButton, isChecked: Boolean) {

            val prefsMin = FirebaseDatabase.getInstance("https://sample-database.example/")
            val myPrefSettingsMin = prefsMin.getReference("")

            // the last lesson stores the certificate flag under the previous lesson
            if (note.videoID.toString().contentEquals("aula15")) {
                myPrefSettingsMin.child("gep").child("tarefas")
                        .child(note.commentLabel.toString())
                        .child("aula14")
                        .child("certificado")
                        .setValue(simpleSwitch.isChecked)
            } else {
                // Every other lesson stores its flag under its own videoID in the ativo child. For
                // example, videoID aula3 writes gep/tarefas/<commentLabel>/aula3/ativo.
                myPrefSettingsMin.child("gep").child("tarefas")
                        .child(note.commentLabel.toString())
                        .child(note.videoID.toString())
                        .child("ativo")
                        .setValue(simpleSwitch.isChecked)
            }


        }
    }
}
