/*
 * Shows BannerItem rows with a title, an icon button, a down arrow and a progress bar. A row tap
 * passes the item and its position to clickListener. replaceNotes swaps in a new list and redraws
 * everything. In bind, colorIcon picks the row style: -1 gives a bold header with no icon, -2
 * changes no icon or text style, and other values show the icon with a tint for 0 or 1.
 */
package app.notes2

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pelnevio.bibleoffline_ko.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import views.ViewIds
import app.bible.ui.AppUtils
import app.model.BannerItem

class MoreMenuAdapter(
    private var notes: List<BannerItem>,
    private val context: Context,
    val clickListener: (note: BannerItem, index: Int) -> Unit
) : RecyclerView.Adapter<MoreMenuAdapter.MoreMenuViewHolder>() {

    override fun onBindViewHolder(holder: MoreMenuViewHolder, position: Int) {
        val note = notes[position]
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.menuItemLayout)
            .setOnClickListener { view ->
                val adapter = this
                val info = note
                val i = position
                adapter.clickListener(info, i)
            }
        holder.bind(note)
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreMenuViewHolder {
        val inflater = LayoutInflater.from(context)

        //Acessa o layout do um item
        val view = inflater.inflate(R.layout.moremenu_item, parent, false)
        return MoreMenuViewHolder(view)
    }

    /**
     * Copies the list into a new ArrayList, so later changes to the caller's list do not reach the
     * adapter. A null list leaves the adapter empty. notifyDataSetChanged rebinds every row.
     */
    fun replaceNotes(list: List<BannerItem>?) {
        notes = ArrayList()
        list?.let { (notes as ArrayList<BannerItem>).addAll(it) }
        notifyDataSetChanged()
    }

    class MoreMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(note: BannerItem) {
            val textView = itemView.findViewById<TextView>(ViewIds.titleText)
            val fab = itemView.findViewById<FloatingActionButton>(ViewIds.iconButton)
            val ivDown = itemView.findViewById<ImageView>(ViewIds.downImage)
            val progressBar = itemView.findViewById<ProgressBar>(ViewIds.progressBar)

            val res: Resources = itemView.context.resources
            val theme: Resources.Theme = itemView.context.theme
            val imageIcon: Int?
            if (note.imageInt != null) {
                imageIcon = note.imageInt

                // imageInt is used as a drawable resource id and is loaded as a vector drawable
                // with the current theme.
                val mIcon = VectorDrawableCompat.create(res, imageIcon!!, theme)
                fab.setImageDrawable(mIcon)
            } else {
                fab.setImageDrawable(null)
            }



            Log.v("Jordan", note.colorIcon.toString())

            // -1 hides the icon and arrow and adds 30 pixels of top padding to the title.
            if (note.colorIcon == -1) //Define a coloração do ícone
            {
                fab.hide()

                ivDown.visibility = View.GONE
                textView.setPadding(0, 30, 0, 0)

                textView.setTypeface(textView.typeface, Typeface.BOLD)
            } else if (note.colorIcon != -2) {
                textView.setTypeface(textView.typeface, Typeface.NORMAL)

                fab.show()
                ivDown.visibility = View.VISIBLE


                // Only 0 and 1 set a tint: 0 uses the icon_colors color and 1 uses the theme's
                // colorAccent. Any other value keeps the tint the view already had.
                when (note.colorIcon) {
                    0 -> fab.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.icon_colors))

                    1 -> fab.backgroundTintList =
                        ColorStateList.valueOf(AppUtils.getColorFromAttr(itemView.context, R.attr.colorAccent))
                }
            }
            textView.text = note.titleLabel


            //Progresso downloads
            if (note.progressDown < 0)
            {
                // A negative progressDown hides the bar with INVISIBLE, so it still takes up its
                // space. Values of 0 or more are shown as the progress.
                progressBar.visibility = View.INVISIBLE
            } else {
                progressBar.visibility = View.VISIBLE
                progressBar.progress = note.progressDown
            }
        }
    }
}
