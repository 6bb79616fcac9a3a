/*
 * Shows a list of VideoItemInfo as rows, each with a name and a checkbox. Tapping a checkbox saves
 * its checked state as a boolean in the "Options" SharedPreferences, keyed by the checkbox's tag,
 * and then tells BackupManager that data changed. Tapping the row layout passes the item and its
 * position to clickListener. onBindViewHolder sets the tag before it attaches the listeners, so a
 * later tap writes under that item's key.
 */
package app.checklist

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.VideoItemInfo
import com.pelnevio.bibleoffline_ko.R
import views.ViewIds

class DayAdapter(
    val items: List<VideoItemInfo>,
    private val context: Context,
    val clickListener: (VideoItemInfo, Int) -> Unit
) : RecyclerView.Adapter<DayAdapter.DayViewHolder>() {

    companion object
    {
        // Reads the checkbox state after the click has toggled it and stores it under
        // tag.toString(). With a tag of "day_3" that is checked, "day_3" = true is written. A null
        // editor skips the write, but dataChanged still runs.
        private fun onCheckClick(holder: DayViewHolder, editor : SharedPreferences.Editor?, backupManager: BackupManager, p1: View?) {
            if (holder.itemView.findViewById<CheckBox>(ViewIds.checkBox).isChecked) {
                Log.v("Cliquei", "Cliqui check 1 ${holder.itemView.findViewById<CheckBox>(ViewIds.checkBox).tag}")
                editor?.putBoolean(
                    holder.itemView.findViewById<CheckBox>(ViewIds.checkBox).tag.toString(),
                    true
                )
            } else {
                Log.v("Cliquei", "Cliqui check 2 ${holder.itemView.findViewById<CheckBox>(ViewIds.checkBox).tag}")
                editor?.putBoolean(
                    holder.itemView.findViewById<CheckBox>(ViewIds.checkBox).tag.toString(),
                    false
                )
            }

            // apply() commits the edit in the background, so the click handler does not wait for
            // disk.
            editor?.apply()

            // Asks for a backup pass so the saved checkbox state can be included in the app's
            // backup data.
            backupManager.dataChanged()
        }

        private fun onItemClick(
            adapter: DayAdapter,
            model: VideoItemInfo,
            position: Int,
            view: View?
        ) {
            adapter.clickListener(model, position)
        }
    }

    override fun getItemCount(): Int
    {
        return items.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder
    {
        val inflater = LayoutInflater.from(context)
        //Acessa o layout do um item
        val view = inflater.inflate(R.layout.fragment_dias, parent, false)
        return DayViewHolder(view)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {

        val model = items[position]

        holder.itemView.findViewById<TextView>(ViewIds.nameText).text = model.name.toString()

        // A null checkboxClick shows the box as unchecked.
        holder.itemView.findViewById<CheckBox>(ViewIds.checkBox).isChecked = model.checkboxClick ?: false
        // The tag becomes the preference key that onCheckClick reads. Every bind sets it again, so
        // a recycled view writes under the key of the item it now shows.
        holder.itemView.findViewById<CheckBox>(ViewIds.checkBox).tag = model.checkboxTAG

        // A new BackupManager and editor are built on each bind, and the click listener below
        // captures them.
        val backupManager = BackupManager(context)
        val pref = context.getSharedPreferences("Options", Context.MODE_PRIVATE)
        val editor = pref?.edit()

        holder.itemView.findViewById<CheckBox>(ViewIds.checkBox).setOnClickListener { view ->
            onCheckClick(holder, editor, backupManager, view)
        }

        // The lambda captures the position from this bind and passes it to clickListener.
        holder.itemView.findViewById<LinearLayout>(ViewIds.itemLayout).setOnClickListener { view ->
            onItemClick(
                this,
                model,
                position,
                view
            )
        }

        holder.bind(model, items, position)
    }

    //Holder que reconhece os Views
    class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        fun bind(
            item: VideoItemInfo,
            db: List<VideoItemInfo>,
            position: Int
        )
        {

            //referenciando objetos do nosso layout
            itemView.findViewById<CheckBox>(ViewIds.checkBox)
            itemView.findViewById<TextView>(ViewIds.nameText)
        }
    }
}
