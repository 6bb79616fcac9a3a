/*
 * Lists VideoItem entries as clickable cards with a time label, a title, a list label, a cover
 * image and two status overlays. A card click forwards the item and its position to clickListener.
 * bind maps playImage and viewAtivo onto the visibility of those overlays.
 */
package app.ui.prophecy

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.VideoItem
import com.pelnevio.bibleoffline_ko.R
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.profetizando_item.view.*

class ProphecyAdapter (private val notes: List<VideoItem>, private val context: Context, val clickListener: (VideoItem, Int) -> Unit ) : RecyclerView.Adapter<ProphecyAdapter.ProphecyViewHolder>() {

    private fun onItemClick(note: VideoItem, position: Int, view: View) {
        clickListener.invoke(note, position)
    }

    override fun onBindViewHolder(holder: ProphecyViewHolder, position: Int) {
        val currentItem = notes[position]
        holder.itemView.card.setOnClickListener{
            onItemClick(currentItem, position, it)
        }
        holder.bind(currentItem)

    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProphecyViewHolder {
        val itemView = LayoutInflater.from(context)
                .inflate(R.layout.profetizando_item, parent, false)
        return ProphecyViewHolder(itemView)
    }

    class ProphecyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(note: VideoItem) {

            // commentLabel fills the tvHora field.
            itemView.tvHora.text = note.commentLabel
            itemView.tvDescri1a.text = note.tituloLabel
            itemView.tvDescri2.text = note.listLabel
            if (note.capaImageURL != null) {
                Picasso.get()
                        .load(note.capaImageURL)
                        .into(itemView.imagepro1a)
            }

            // INVISIBLE hides the play icon while keeping the space it takes in the layout.
            if (note.playImage) {
                itemView.imagePlay.visibility = View.VISIBLE
            } else {
                itemView.imagePlay.visibility = View.INVISIBLE
            }

            // Items with viewAtivo false show the capaIndisponivel overlay, and active ones remove
            // it from the layout with GONE. Both branches set the visibility every time, so
            // recycled rows do not carry the previous item's state.
            if (note.viewAtivo) {
                itemView.capaIndisponivel.visibility = View.GONE
            } else {
                itemView.capaIndisponivel.visibility = View.VISIBLE
            }


        }
    }
}
