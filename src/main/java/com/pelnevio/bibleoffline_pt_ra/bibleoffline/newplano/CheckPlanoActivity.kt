package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.Activity
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.checklist.PlanAdapter
import app.model.PlanItem
import app.model.VideoItemInfo
import app.bible.ui.AppUtils
import views.ViewIds
import com.pelnevio.bibleoffline_ko.R
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CheckPlanoActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var mode: Int = 0
    private var title: String? = null
    private lateinit var startDate: Date
    private var daysElapsed: Int = 0
    private var currentDay: Int = 0
    var currentDayIndex: Int = 0
    private var lastDayIndex: Int = 0
    var totalDays: Int = 0
    var dayArray: TypedArray? = null
    var dayLabels: MutableList<String> = mutableListOf()
    var planId: String = "all365day"

    private var dayItems: ArrayList<VideoItemInfo>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize backup manager
        BackupManager(this)

        // Initialize preferences
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()

        val disableAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)!!
        val versaoProp = prefs?.getString("versaob", getString(R.string.versaob))

        val modo = mode
        // The theme has to be set before setContentView inflates the layout, or the views keep the
        // default theme; mode 0 keeps the manifest theme.
        if (modo >= 1) setTheme(AppUtils.resolveTheme(modo, true))

        setContentView(R.layout.activity_check_plano)

        // Retrieve data from intent
        val intent = getIntent()
        // The plan id keys every stored value ("<planId>_date", "<planId>_<day>_<item>") and, for
        // local plans, names the string-array resource.
        planId = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_ID) ?: "all365day"
        title = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_TITLE)
        val summary = intent.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_SUMMARY)
        val id = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_NUMBER, 0)

        dayItems = intent.getParcelableArrayListExtra<VideoItemInfo>(ReflexaoTextoActivityAnimation.EXTRA_PLAN_DAYS)

        // Set title on TextView
        findViewById<TextView>(ViewIds.planTitle).setText(title)

        // Determine start time
        val currentTime = System.currentTimeMillis()
        val defaultDate = Date(currentTime)
        // With no stored start date, today is used for display only; nothing is saved, so an
        // unstarted plan opens on day 1 every day.
        val startTime = prefs!!.getLong(planId + "_date", defaultDate.time)
        startDate = Date(startTime)

        // Calculate days elapsed
        daysElapsed = AppUtils.daysBetween(AppUtils.startOfDay(startDate), AppUtils.startOfDay(defaultDate))

        val locale = Locale.getDefault()
        val sdf = SimpleDateFormat("dd MMM yyyy", locale)
        val sdf2 = SimpleDateFormat("dd MMM", locale)

        // Load planos
        if (dayItems != null) {
            // Use the items passed in the intent.
            totalDays = intent.getIntExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_DAY_COUNT, 0)
            lastDayIndex = totalDays - 1
        } else {
            // Use the local resource array.
            val res = resources
            val dayPlanId = planId
            // planId must name an array resource; getIdentifier returns 0 otherwise and
            // obtainTypedArray then throws.
            val resourceId = res.getIdentifier(dayPlanId, "array", packageName)
            val plan = res.obtainTypedArray(resourceId)
            val nomes = res.obtainTypedArray(R.array.string_cod)
            val total = nomes.length()
            for (i in 0 until total) {
                val name = nomes.getString(i)!!
                name.contentEquals(planId)
            }
            dayArray = plan
            totalDays = plan?.length() ?: 0
            lastDayIndex = (plan?.length() ?: 0) - 1
        }

        // Clamped so a finished plan stays on its last day: a 365-day plan started 400 days ago
        // sits on index 364.
        currentDay = if (daysElapsed > lastDayIndex) lastDayIndex else daysElapsed
        currentDayIndex = currentDay

        val planItems = ArrayList<PlanItem?>()
        var readCount = 0
        var missedDays = 0

        if (totalDays > 0) {
            for (i in 0 until totalDays) {
                val dayNumber = i + 1
                val dayDate = AppUtils.addDays(startDate, i)
                dayLabels.add(String.format("%s %s - %s", getString(R.string.day), dayNumber, sdf.format(dayDate)))
                // Only days up to today are checked, and a day counts as read by its first item
                // flag ("_0"); today itself is never listed as missed.
                if (i <= currentDayIndex) {
                    val isRead = prefs?.getBoolean(planId + "_" + i + "_0", false)!!
                    if (isRead) {
                        readCount++
                        missedDays++
                    } else {
                        if (i < currentDayIndex) {
                            val date = sdf.format(dayDate)
                            val title = String.format("%s %s", getString(R.string.day), dayNumber)
                            val checkbox = planId + "_" + i + "_0"
                            val listceg = planId
                            val dayPlan = i
                            planItems.add(PlanItem(date, title, checkbox, listceg, dayArray, dayPlan))
                        }
                    }
                }
            }
        }

        // The no-missed-days text is shown when the counter reaches today's index; otherwise the
        // number of listed days is shown.
        if (missedDays >= currentDayIndex) {
            findViewById<TextView>(ViewIds.missedDaysText).setText(getString(R.string.diasemdiaplano))
        } else {
            val text = String.format(getString(R.string.check_misseddays), planItems.size)
            findViewById<TextView>(ViewIds.missedDaysText).setText(text)
        }

        // Integer percent, rounded down: 10 of 365 days read gives 1000 / 365 = 2.
        val progress = (readCount * 100) / totalDays
        // Day numbers are shown 1-based.
        findViewById<TextView>(ViewIds.subtitleText).setText(String.format(getString(R.string.check_subtitle), currentDay + 1, lastDayIndex + 1, progress))
        findViewById<ProgressBar>(ViewIds.progressBar).setProgress(progress)
        findViewById<TextView>(ViewIds.dateStartText).setText(String.format(getString(R.string.check_datestart), sdf.format(startDate)))
        // The end date is the start plus lastDayIndex days, for example start plus 364 days for a
        // 365-day plan.
        findViewById<TextView>(ViewIds.dateEndText).setText(String.format(getString(R.string.check_dateend), sdf.format(AppUtils.addDays(startDate, lastDayIndex))))

        // Set recycler views
        findViewById<RecyclerView>(ViewIds.dayList).setHasFixedSize(true)
        val mLayoutManager = GridLayoutManager(this, 1)
        mLayoutManager.setOrientation(RecyclerView.VERTICAL)
        findViewById<RecyclerView>(ViewIds.dayList).setLayoutManager(mLayoutManager)

        val dividerItemDecoration = DividerItemDecoration(this, mLayoutManager.getOrientation())
        findViewById<RecyclerView>(ViewIds.dayList).addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(ViewIds.dayList).setAdapter(
            PlanAdapter(planItems, this) { item, selectedItem ->
                Log.v("Bruno", "${item?.checkBoxId} ${selectedItem}")
                val intent = Intent()
                // Returns the 0-based day index of the tapped missed day to the caller.
                intent.putExtra("tabPosition", item?.dia_plano)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        )

        // Button actions
        findViewById<Button>(ViewIds.restartButton).setOnClickListener { view ->
            // Move the start date so that the first unread day becomes today
            if (totalDays > 0) {
                // Backdates the start so the first unread day before today becomes today: if that
                // is day 3, start = today - 3 days. If every earlier day is read, the start is
                // unchanged.
                for (i in 0 until totalDays) {
                    if (i < currentDayIndex) {
                        val isRead = prefs?.getBoolean(planId + "_" + i + "_0", false)!!
                        if (!isRead) {
                            val newTime = AppUtils.addDays(defaultDate, i * -1)
                            prefsEditor?.putLong(planId + "_date", newTime.time)
                            prefsEditor?.apply()
                            break
                        }
                    }
                }
            }
            val i = Intent()
            i.putExtra("restart", true)
            // Result code 365 with "restart" tells the caller the plan dates changed, apart from
            // RESULT_OK used for a day tap.
            setResult(365, i)
            finish()
        }

        findViewById<Button>(ViewIds.advanceButton).setOnClickListener { view ->
            var alert = AlertDialog.Builder(this)
            alert.setNegativeButton(getString(android.R.string.cancel)) { dialog, id ->
                dialog.dismiss()
            }
            alert.setTitle(getString(R.string.diasemdiaplanoAdianTitle))
            val adapter1 = ArrayAdapter(this, android.R.layout.select_dialog_item, dayLabels)
            alert.setAdapter(adapter1) { dialog, position ->
                // Mark every day up to the chosen one as read and make the chosen day today
                if (totalDays > 0) {
                    // Every day from 0 up to the chosen position is marked fully read; the break
                    // at the chosen day leaves later days alone.
                    for (i in 0 until totalDays) {
                        if (planId.startsWith("internet_") ) {
                            // Day documents are named by zero-padded index, day 7 is "007". The
                            // listeners run after this loop and after finish(), so these flags are
                            // written later.
                            FirebaseFirestore.getInstance()
                                .collection("planos").document(planId).collection("dias").document(i.toString().padStart(3, '0')).get()
                                .addOnSuccessListener { documentSnapshot ->
                                    if (documentSnapshot != null) {
                                        val dayData = documentSnapshot.data
                                        // One item flag per field of the day document; only the
                                        // field count is used.
                                        val size = dayData?.size ?: 0
                                        if (size > 0) {
                                            for (j in 0 until size) {
                                                try {
                                                    prefsEditor?.putBoolean("${planId}_${i}_$j", true)
                                                    prefsEditor?.apply()
                                                } catch (e: Exception) {
                                                }
                                            }
                                        }
                                    }
                                }
                                .addOnFailureListener { exception ->
                                    // Failures are ignored.
                                }
                        } else {
                            // Use the local resource array.
                            val dayContent = dayArray?.getString(i)?.split(";")?.toTypedArray()
                            val size = dayContent!!.size - 1
                            for (j in 0..size) {
                                prefsEditor?.putBoolean("${planId}_${i}_$j", true)
                                prefsEditor?.apply()
                            }
                        }
                        if (i == position) {
                            // Backdates the start so the chosen day is today: position 4 gives
                            // start = today - 4 days.
                            val newTime = AppUtils.addDays(defaultDate, i * -1)
                            Log.v("Bruno", "${defaultDate.time}")
                            Log.v("Bruno", "${newTime.time}")
                            prefsEditor?.putLong(planId + "_date", newTime.time)
                            prefsEditor?.apply()
                            break
                        }
                    }
                }
                val i = Intent()
                i.putExtra("restart", true)
                setResult(365, i)
                finish()
            }
            alert.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
