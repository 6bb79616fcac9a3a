/*
 * Callback receiving the AdapterView, clicked row view, position and id.
 */
package app.category.ui

import android.view.View
import android.widget.AdapterView

interface OnItemClickListener {
    fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long)
}
