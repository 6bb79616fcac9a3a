/*
 * Lists CardItem entries as clickable cards with a title and a tinted vector icon. Each bind sets
 * a card click that hands the item and its position to clickListener, then fills the row through
 * SalMainViewHolder.
 */
package app.lesson

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.bible.ui.AppUtils
import app.model.CardItem
import com.pelnevio.bibleoffline_ko.R
import kotlinx.android.synthetic.main.salmain_item.view.*

class SalMainAdapter(private val notes: List<CardItem>, private val context: Context, val clickListener: (CardItem, Int) -> Unit ) : RecyclerView.Adapter<SalMainAdapter.SalMainViewHolder>() {

    private fun onItemClick(note: CardItem, position: Int, view: View) {
        clickListener.invoke(note, position)
    }

    override fun onBindViewHolder(holder: SalMainViewHolder, position: Int) {
        val currentItem = notes[position]
        holder.itemView.card.setOnClickListener{
            onItemClick(currentItem, position, it)
        }
        // The click listener is replaced on every bind, so a reused card reports its current item.
        holder.bind(currentItem)

    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalMainViewHolder {
        val itemView = LayoutInflater.from(context)
                .inflate(R.layout.salmain_item, parent, false)
        return SalMainViewHolder(itemView)
    }

    class SalMainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(note: CardItem) {

            itemView.tvDescri1a.text = note.titleLabel

            val res_ = itemView.context.resources
            val theme = itemView.context.theme
            // imageInt is read as a drawable resource id. When it is null, let yields null and the
            // icon is cleared.
            itemView.imagepro1a.setImageDrawable(note.imageInt?.let { VectorDrawableCompat.create(res_, it.toInt(), theme) })
            // SRC_IN takes the icon's shape from its alpha and paints it with the theme's
            // colorAccent.
            itemView.imagepro1a.setColorFilter(AppUtils.getThemeColor(itemView.context, R.attr.colorAccent), PorterDuff.Mode.SRC_IN)

        }
    }
}
