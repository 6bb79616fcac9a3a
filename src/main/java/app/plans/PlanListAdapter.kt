/*
 * Shows a replaceable list of plans as cards. onCreateViewHolder inflates a card and stretches it
 * to full width. onBindViewHolder fills the texts, loads the picture with Picasso and sets the tap
 * listener. updateItems swaps the whole list and redraws every row.
 */
package app.plans

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.model.VideoItemInfo
import com.pelnevio.bibleoffline_ko.R
import com.squareup.picasso.Picasso

/**
 * The plans found by the plan search: picture, title, description (titulobtn) and number of days
 * (imgprogress) of each plan (namecod). A tap goes to onClick with the plan and its row.
 */
class PlanListAdapter(
    private var plans: MutableList<VideoItemInfo>,
    private val activity: Activity,
    private val onClick: (VideoItemInfo?, Int) -> Unit
) : RecyclerView.Adapter<PlanListAdapter.PlanHolder>() {

    class PlanHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.plan_card_image)
        val title: TextView = view.findViewById(R.id.plan_card_title)
        val description: TextView = view.findViewById(R.id.plan_card_description)
        val days: TextView = view.findViewById(R.id.plan_card_days)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.plan_card_item, parent, false)
        // This overrides the width from the layout file. layoutParams is non-null here because
        // inflating against the parent, without attaching, sets it.
        view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return PlanHolder(view)
    }

    override fun onBindViewHolder(holder: PlanHolder, position: Int) {
        val plan = plans[position]
        holder.title.text = plan.title
        holder.description.text = plan.titulobtn
        // The plan_dias string is formatted with imgprogress as its argument.
        holder.days.text = activity.getString(R.string.plan_dias, plan.imgprogress)
        // For namecod "p1", the URL is the base URL followed by "/drawable/p1.jpg". The same grey
        // gradient shows while the image loads and if loading fails.
        Picasso.get().load(AppUtils.getBaseUrl() + "/drawable/" + plan.namecod + ".jpg")
            .placeholder(R.drawable.degrade_bgrey)
            .error(R.drawable.degrade_bgrey)
            .into(holder.image)
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens, because rows may have moved since
            // binding. NO_POSITION means the row is being removed or redrawn, so the tap is
            // dropped.
            val row = holder.adapterPosition
            if (row != RecyclerView.NO_POSITION) onClick(plans[row], row)
        }
    }

    override fun getItemCount(): Int = plans.size

    /** Shows the given plans in place of the ones shown now. */
    fun updateItems(list: List<VideoItemInfo>) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // updateItems is called again.
        plans = list.toMutableList()
        notifyDataSetChanged()
    }
}
