/*
 * Renders CategoryItem rows, each a colored marker plus title, for both the closed spinner and its
 * dropdown, since getDropDownView delegates to getView. Row 0 acts as a disabled header: it gets
 * grey text, a hidden marker, and isEnabled returns false for it. Row clicks go to the supplied
 * OnItemClickListener, with the enclosing AdapterView passed as parent.
 */
package app.category.ui

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import app.bible.ui.CategoryItem
import com.pelnevio.bibleoffline_ko.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class CategoryArrayAdapter (context: Activity,
                            private var layoutResource: Int,
                            textViewResourceId: Int,
                            private var categories: ArrayList<CategoryItem>,
                            var listener: OnItemClickListener,
                            private var currentColor: Int,
                            private var fromNotes: Boolean) : ArrayAdapter<CategoryItem>(context, textViewResourceId, categories)
{

    private var inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A fresh row is inflated on every call and convertView is not reused, so no state carries
        // over from another position.
        val view = inflater.inflate(layoutResource, parent, false)

        val categoria = view.findViewById<View>(R.id.txt) as TextView
        val cor = view.findViewById<View>(R.id.bmarker) as FloatingActionButton
        val layoutView = view.findViewById<View>(R.id.parent) as LinearLayout

        // color is force-unwrapped, so every CategoryItem must have a non-null color or binding
        // throws.
        cor.setBackgroundTintList(ColorStateList.valueOf(categories[position].color!!))
        categoria.setText(categories[position].title)
        // Row 0 gets grey text and a hidden marker; isEnabled also blocks it from being picked.
        if (position == 0) {
            cor.hide()
            categoria.setTextColor(Color.GRAY)
        }

        view.setOnClickListener { v -> onRowClick(layoutView, position, v)}

        // When the adapter comes from notes and currentColor is 1 or more, the text turns white,
        // which also overrides row 0's grey.
        if (currentColor >= 1 && fromNotes) {
            categoria.setTextColor(Color.WHITE)
        }
        return view
    }

    private fun onRowClick(parentRelative: LinearLayout, position: Int, view: View) {
        // Casts the parent of the R.id.parent layout to AdapterView, so this throws if that layout
        // sits anywhere else. The id is always passed as 0.
        val parent : AdapterView<*> = parentRelative.getParent() as AdapterView<*>
        listener.onItemClick(parent, parentRelative, position, 0)
    }

        override fun isEnabled(position: Int): Boolean {
            if (position == 0) {
                return false
            }else {
                return true
            }
        }
}
