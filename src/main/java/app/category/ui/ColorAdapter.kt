/*
 * Shows ColorItem entries as tinted markers in a RecyclerView and reports taps through
 * clickListener with the item and its position. Each bind tints the marker from intCor and picks
 * its icon: a more icon when tipoButton is set, else a close icon when selButton is set, else
 * none.
 */
package app.category.ui

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import views.ViewIds
import app.model.ColorItem
import com.pelnevio.bibleoffline_ko.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ColorAdapter(
    private val notes: ArrayList<ColorItem>,
    private val context: Context,
    val clickListener: (ColorItem, Int) -> Unit
) : RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.coresrecyclerview, parent, false)
        return ColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val note = notes[position]
        val itemLayoutAll = holder.itemView.findViewById<LinearLayout>(ViewIds.colorItemLayout)
        // A new listener is set on each bind, replacing the one left by the holder's previous
        // item.
        itemLayoutAll.setOnClickListener { v ->
            onItemClick(note, position, v)
        }
        holder.bind(note)
    }

    override fun getItemCount(): Int = notes.size

    private fun onItemClick(note: ColorItem, position: Int, view: View) {
        clickListener(note, position)
    }

    class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(colorItem: ColorItem?) {
            val colorMarker = itemView.findViewById<FloatingActionButton>(ViewIds.colorMarker)

            colorMarker.contentDescription = colorItem?.catCor
            colorMarker.setBackgroundTintList(
                ColorStateList.valueOf(
                    colorItem?.intCor!!
                )
            )

            // tipoButton wins when both tipoButton and selButton are true.
            if (colorItem.tipoButton){
                colorMarker.scaleType = ImageView.ScaleType.CENTER
                colorMarker.setImageResource(R.drawable.ic_more_horiz_black_24dp)
            } else if (colorItem.selButton){
                colorMarker.scaleType = ImageView.ScaleType.CENTER
                colorMarker.setImageResource(R.drawable.ic_close_black_24dp)
            } else {
                // Resource 0 clears any icon left over from a recycled holder's earlier item.
                colorMarker.setImageResource(0)
            }


        }
    }
}
