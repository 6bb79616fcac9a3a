/*
 * Binds a list of BannerItem entries to perfil_item rows, each showing the item's title and an
 * optional vector icon tinted with the biblia_numero color. onCreateViewHolder inflates a row, and
 * onBindViewHolder attaches a click handler to the row's layout that reports the item and its
 * position to clickListener. It then calls bind to fill the views.
 */
package app.notes

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.model.BannerItem
import views.ViewIds
import com.pelnevio.bibleoffline_ko.R

class NoteAdapter(private val notes: List<BannerItem>,
                  private val context: Context,
                  val clickListener : (BannerItem, Position : Int ) -> Unit)
    : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {

    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(note: BannerItem) {
            val textView : TextView = itemView.findViewById(ViewIds.itemText)
            val icon : ImageView = itemView.findViewById(ViewIds.itemIcon)
            // A null imageInt clears the drawable, so a recycled row does not keep the previous
            // item's icon; otherwise the value becomes an Int resource id and is loaded as a
            // vector.
            icon.setImageDrawable(note.imageInt?.let {
                VectorDrawableCompat.create(itemView.context.resources,
                    it.toInt(),
                    itemView.context.theme) })
            // SRC_IN keeps the icon's shape and replaces its color with the tint.
            icon.setColorFilter(ContextCompat.getColor(
                itemView.context, R.color.biblia_numero), PorterDuff.Mode.SRC_IN
            )
            textView.text = note.titleLabel
        }
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val item = notes[position]
        val cl : ConstraintLayout = holder.itemView.findViewById(ViewIds.itemLayout)
        // The listener is replaced on every bind, so a recycled row reports its current item; the
        // position is the one captured at bind time.
        cl.setOnClickListener {
                v: View ->
            clickListener(item, position)
        }
        holder.bind(item)
    }

    override fun getItemCount() = notes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : NoteViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.perfil_item, parent, false)
        return NoteViewHolder(view)
    }
}
