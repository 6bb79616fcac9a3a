/*
 * Displays BannerItem entries in a RecyclerView with the podcast_item layout, each row showing a
 * title and an optional drawable. Row taps are forwarded to clickListener with the item and its
 * position. onBindViewHolder attaches the click handler to the noteItemLayout container and leaves
 * view filling to NoteViewHolder.bind.
 */
package app.notes.ui

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import views.ViewIds
import app.model.BannerItem
import com.pelnevio.bibleoffline_ko.R

class NoteAdapter(
    private var notes: List<BannerItem>,
    private val context: Context,
    val clickListener: (BannerItem, Int) -> Unit
) : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.podcast_item, parent, false)
        return NoteViewHolder(view)
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notes[position]
        val itemLayoutAll = holder.itemView.findViewById<ConstraintLayout>(ViewIds.noteItemLayout)
        // The lambda captures the item and position of this bind, replacing any handler set for
        // the holder's previous item.
        itemLayoutAll.setOnClickListener { v ->
            onItemClick(note, position, v)
        }
        holder.bind(note)
    }

    override fun getItemCount(): Int = notes.size

    private fun onItemClick(note: BannerItem, position: Int, view: View) {
        clickListener(note, position)
    }

    class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bannerItem: BannerItem) {
            val noteTitle = itemView.findViewById<TextView>(ViewIds.noteTitle)
            val noteClock = itemView.findViewById<ImageView>(ViewIds.noteClock)
            val noteTag = itemView.findViewById<ImageView>(ViewIds.noteTag)
            val res = itemView.context.resources
            val theme = itemView.context.theme
            // imageInt is used as a drawable resource id. When it is null, let yields null and the
            // image is cleared, so a recycled row does not keep an old drawable.
            noteClock.setImageDrawable(bannerItem.imageInt?.let {
                ContextCompat.getDrawable(itemView.context, it.toInt())
            })
            // Style is reset to NORMAL and the tag made visible on every bind, so each recycled
            // row starts from the same look.
            noteTitle.setTypeface(noteTitle.typeface, Typeface.NORMAL)
            noteTag.visibility = View.VISIBLE
            noteTitle.text = bannerItem.titleLabel
        }
    }
}
