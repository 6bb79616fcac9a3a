package fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.bible.ui.DayAdapter
import app.bible.ui.ItemData
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto

/**
 * One day of a local or apostolica plan: the day's readings (entry <day> of the array named after
 * the plan, split on ';') with their checkboxes "<plan>_<day>_<reading>". On the days that have a
 * devotional (every day, the first day, or the first day of each week, as the plan's
 * devocional_<plan> array says) the devotional comes first, with its checkbox
 * "<plan>_devotional_<day>"; DayAdapter then counts the readings from the second row.
 */
class PlanDayFragment : Fragment() {

    private var planCode: String? = null
    private var day = 0
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.plan_day_fragment, container, false)
        planCode = arguments?.getString(ARG_PLAN)
        day = arguments?.getInt(ARG_DAY) ?: 0
        recyclerView = view.findViewById(R.id.plan_day_list)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        return view
    }

    /** Rebuilt on every return, so the checks written by the reading screens show. */
    override fun onResume() {
        super.onResume()
        val context = context ?: return
        recyclerView?.adapter = DayAdapter(dayItems(context), context, null)
    }

    private fun dayItems(context: Context): List<ItemData> {
        val prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE)
        val version = prefs.getString("versaob", context.getString(R.string.versaob))
        val days = NewPlanoTexto.planDays(context, planCode)
        val items = ArrayList<ItemData>()
        if (day !in days.indices) return items
        if (hasDevotional(planCode, day)) {
            val devotional = ItemData()
            devotional.title = context.getString(R.string.devotional_plan)
            devotional.code = planCode + "_devotional_" + day
            items.add(devotional)
        }
        val readings = days[day].split(";")
        for (j in readings.indices) {
            val item = ItemData()
            item.title = NewPlanoTexto.readingTitle(context, readings[j].trim(), version)
            item.code = planCode + "_" + day + "_" + j
            items.add(item)
        }
        for (item in items) {
            item.pinned = prefs.getBoolean(item.code, false)
            item.label = planCode
            item.endPosition = day
            item.order = days.size
        }
        return items
    }

    companion object {
        private const val ARG_PLAN = "cod_plano"
        private const val ARG_DAY = "dia_plano"

        @JvmStatic
        fun newInstance(planCode: String?, day: Int): PlanDayFragment {
            val fragment = PlanDayFragment()
            val args = Bundle()
            args.putString(ARG_PLAN, planCode)
            args.putInt(ARG_DAY, day)
            fragment.arguments = args
            return fragment
        }

        /** The days DayAdapter opens a devotional on (first row) for this plan. */
        private fun hasDevotional(plan: String?, day: Int): Boolean {
            if (AppUtils.isDevPlan(plan)) return true
            if (AppUtils.isPlanTypeB(plan)) return day == 0
            return AppUtils.isWeeklyPlan(plan) && day % 7 == 0 && day <= 84
        }
    }
}
