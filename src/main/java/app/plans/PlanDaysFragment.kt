/*
 * Shows one day of a reading plan as a tappable list and opens a matching detail screen for the
 * tapped entry. newInstance packs the plan id, day number and day count into arguments.
 * onCreateView reads those back, together with stored preferences, localized book names and the
 * device language, and sets up the RecyclerView. Each onResume calls loadPlan, which fetches the
 * day's Firestore document and hands it to onPlanLoaded. onPlanLoaded turns every numbered line
 * into a VideoItemInfo, installs a DayAdapter whose click handler starts an activity chosen by
 * item type, and hides the progress bar; it relies on rootView, prefs, bookNames and recyclerView
 * set earlier in onCreateView.
 */
package app.plans

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.checklist.DayAdapter
import app.model.PlanDocument
import app.model.VideoItemInfo
import views.ViewIds
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.ImagemPlanoActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.VideoPlanoActivity
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Arrays
import java.util.Locale

/**
 * Holds per-day state filled in onCreateView and items rebuilt on every load; the companion's
 * static callbacks reach this state through the fragment passed to them.
 */
class PlanDaysFragment : Fragment() {

    private var dayNumber = 0
    private var totalDays = 0
    /**
     * Replaced with a fresh ArrayList on each successful load; the click handler indexes it by
     * adapter position and casts it back to ArrayList, which holds because onPlanLoaded always
     * assigns an ArrayList.
     */
    var items: MutableList<VideoItemInfo>? = null
    private var bookCode: String? = null
    private var bibleVersion: String? = null
    private var prefs: SharedPreferences? = null
    private var recyclerView: RecyclerView? = null
    lateinit var bookNames: Array<String>
    lateinit var bookIndexes: Array<Int?>
    lateinit var bookAbbreviations: Array<String>
    lateinit var bookPositions: Array<Int?>
    private var sortMode = 0
    lateinit var rootView: View
    private var pushToggle = true
    /**
     * Used when the arguments carry no plan id; onCreateView falls back to the same value.
     */
    private var planId = "icf_boasvindas_1"
    /**
     * Stays "en" only if reading the default Locale throws; it picks the language key in
     * getLocalizedText.
     */
    private var language = "en"

    companion object {

        /**
         * The three argument keys must match those read in onCreateView; a null planId reaches
         * onCreateView as a missing string and becomes the default plan id.
         */
        fun newInstance(planId: String?, dayNumber: Int, totalDays: Int): PlanDaysFragment {
            val fragment = PlanDaysFragment()
            val args = Bundle()
            args.putString("cod_plano", planId)
            args.putInt("dia_plano", dayNumber)
            args.putInt("totaldiasplano", totalDays)
            fragment.arguments = args
            return fragment
        }

        /**
         * Only logs, so after a failed fetch the progress bar shown by loadPlan stays visible.
         */
        private fun onPlanError(exception: Exception) {
            Log.w("planno", "Error getting documents.", exception)
        }

        /**
         * Any exception in the body, such as a failed cast on a line's fields, lands in the empty
         * catch at the end, so nothing after the failing step runs, including hiding the progress
         * bar.
         */
        private fun onPlanLoaded(fragment: PlanDaysFragment, document: DocumentSnapshot?) {
            try {
                if (document != null) {
                    Log.v("planno GET", "CHAMEI UMA " + fragment.dayNumber)
                    fragment.items = ArrayList<VideoItemInfo>()
                    val doc = document.toObject(PlanDocument::class.java)
                    // Every top-level field of the day document counts as one line, so a document
                    // with only linha00 to linha02 gives 3; a document that does not exist has
                    // null data and gives 0, leaving an empty list.
                    val count = document.data?.size ?: 0
                    if (count > 0) {
                        var i = 0
                        // Walks i from 0 to count - 1; with count 3 it handles i = 0, 1 and 2 and
                        // breaks after i2 reaches 3.
                        while (true) {
                            val i2 = i + 1
                            val linha = fragment.getLineByIndex(doc, i)
                            // A missing line, or one without a "cod" string, fails this cast and
                            // ends the whole load through the outer catch.
                            val namecod = linha?.get("cod") as String
                            val _id = fragment.planId + "_" + fragment.dayNumber + "_" + i
                            // Only the four types texto, versiculo, video and imagem produce
                            // items; a line with any other cod is skipped, so later items shift
                            // down one position.
                            if (namecod == "texto") {
                                val item = VideoItemInfo()
                                item.name = fragment.getLocalizedText(
                                    linha,
                                    fragment.language,
                                    "titulo"
                                )
                                item.checkboxClick = fragment.prefs?.getBoolean(_id, false)
                                item.checkboxTAG = _id
                                item.tag = fragment.planId
                                item.namecod = namecod
                                item.imgprogress = fragment.dayNumber
                                item.totalplano = fragment.totalDays
                                item.nota = fragment.getLocalizedText(
                                    linha,
                                    fragment.language,
                                    "texto"
                                )
                                item.titulobtn = fragment.getLocalizedText(
                                    linha,
                                    fragment.language,
                                    "titulobtn"
                                )
                                item.linkbtn = fragment.getLocalizedText(
                                    linha,
                                    fragment.language,
                                    "linkbtn"
                                )
                                fragment.items?.add(item)
                            }
                            // Builds a Bible reference from the line's book, chapter and verse
                            // strings; the book code is converted through AppUtils.bookCodeToIndex
                            // to pick the display name from bookNames.
                            if (namecod == "versiculo") {
                                val item = VideoItemInfo()
                                val book = linha!!.get("livro") as String
                                val chapter = linha.get("cap") as String
                                val verse = linha.get("ver") as String
                                var title =
                                    fragment.bookNames[AppUtils.bookCodeToIndex(book)] + " " + chapter + ":" + verse
                                // A verse range such as "16-18" in chapter "3" becomes the key
                                // suffix "3_16_18", and the title reads "<book name> 3:16-18".
                                var reference =
                                    book + "_" + chapter + "_" + verse.replace("-", "_")
                                // Verse "0" stands for a whole chapter here: the title drops ":0"
                                // and the reference keeps only book and chapter.
                                if (verse == "0") {
                                    title = fragment.bookNames[AppUtils.bookCodeToIndex(book)] + " " + chapter
                                    reference = book + "_" + chapter
                                }
                                item.name = title
                                item.checkboxClick = fragment.prefs?.getBoolean(_id, false)
                                item.checkboxTAG = _id
                                item.tag = fragment.planId
                                item.namecod = namecod
                                item.imgprogress = fragment.dayNumber
                                item.totalplano = fragment.totalDays
                                item.nota = reference
                                fragment.items?.add(item)
                            }
                            // For videos the localized "video" value goes into nota, which the
                            // video activity receives through the item list.
                            if (namecod == "video") {
                                val item = VideoItemInfo()
                                val video = fragment.getLocalizedText(
                                    linha,
                                    fragment.language,
                                    "video"
                                )
                                item.name = fragment.getLocalizedText(
                                    linha,
                                    fragment.language,
                                    "titulo"
                                )
                                item.checkboxClick = fragment.prefs?.getBoolean(_id, false)
                                item.checkboxTAG = _id
                                item.tag = fragment.planId
                                item.namecod = namecod
                                item.imgprogress = fragment.dayNumber
                                item.totalplano = fragment.totalDays
                                item.nota = video
                                fragment.items?.add(item)
                            }
                            // For images the localized "link" value goes into nota, alongside the
                            // title.
                            if (namecod == "imagem") {
                                val item = VideoItemInfo()
                                val imagem = fragment.getLocalizedText(
                                    linha,
                                    fragment.language,
                                    "link"
                                )
                                item.name = fragment.getLocalizedText(
                                    linha,
                                    fragment.language,
                                    "titulo"
                                )
                                item.checkboxClick = fragment.prefs?.getBoolean(_id, false)
                                item.checkboxTAG = _id
                                item.tag = fragment.planId
                                item.namecod = namecod
                                item.imgprogress = fragment.dayNumber
                                item.totalplano = fragment.totalDays
                                item.nota = imagem
                                fragment.items?.add(item)
                            }
                            if (i2 >= count) {
                                break
                            }
                            i = i2
                        }
                    }
                    // Stays null when list setup in onCreateView failed; then no adapter is set
                    // but the progress bar is still hidden.
                    val recyclerView = fragment.recyclerView
                    if (recyclerView != null) {
                        // The adapter gets its own copy of items; the single empty VideoItemInfo
                        // is used only if items is null.
                        recyclerView.adapter = DayAdapter(
                            fragment.items?.toMutableList() ?: listOf<VideoItemInfo>(
                                VideoItemInfo()
                            ),
                            fragment.requireContext()
                        ) { clicked, position ->
                            Log.e(
                                "MyActivity",
                                "Clicked on item  " + clicked?.checkboxTAG + " at position " + position
                            )
                            // position counts only the items that were added, while checkbox keys
                            // use the line index i, so the two differ once a line of another type
                            // has been skipped.
                            val videoItemInfo = fragment.items?.get(position)
                            val tipo = videoItemInfo?.namecod ?: "vazio"
                            // Starts as the text activity, so an unknown or missing type opens the
                            // same screen as "texto".
                            var intent = Intent(
                                fragment.activity,
                                DevPlanoTextoActivity::class.java
                            )
                            if (tipo == "texto") {
                                intent =
                                    Intent(fragment.activity, DevPlanoTextoActivity::class.java)
                            }
                            if (tipo == "versiculo") {
                                intent = Intent(fragment.activity, NewPlanoTexto::class.java)
                            }
                            if (tipo == "video") {
                                intent =
                                    Intent(fragment.activity, VideoPlanoActivity::class.java)
                            }
                            if (tipo == "imagem") {
                                intent =
                                    Intent(fragment.activity, ImagemPlanoActivity::class.java)
                            }
                            // Every target receives the same extras: plan id, day number, tapped
                            // position, total days, and a copy of the whole item list so the
                            // detail screen can move between entries.
                            intent.putExtra(
                                ReflexaoTextoActivityAnimation.EXTRA_PLANO,
                                fragment.planId
                            )
                            intent.putExtra(
                                ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB,
                                fragment.dayNumber
                            )
                            intent.putExtra(
                                ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_VER,
                                position
                            )
                            intent.putExtra(
                                ReflexaoTextoActivityAnimation.EXTRA_PLANO_TAB_TOTAL,
                                fragment.totalDays
                            )
                            intent.putParcelableArrayListExtra(
                                ReflexaoTextoActivityAnimation.EXTRA_PLANO_ITENS,
                                ArrayList<VideoItemInfo>(fragment.items as ArrayList<VideoItemInfo>)
                            )
                            intent.addFlags(65536)
                            fragment.startActivity(intent)
                            Unit
                        }
                    }
                    // Runs after the adapter is set, undoing the VISIBLE set by loadPlan; it is
                    // skipped when the document is null or an exception occurs earlier.
                    fragment.rootView.findViewById<ProgressBar>(ViewIds.progress).visibility = View.GONE
                } else {
                    Log.d("planno", "No such document")
                }
            } catch (e: Exception) {
            }
        }
    }

    // Indexes without a matching line fall back to the first line.
    fun getLineByIndex(doc: PlanDocument?, index: Int): HashMap<String, Any>? {
        // Maps indexes 0 to 15 onto the document's fixed line fields, so at most 16 distinct lines
        // can be read; index 16 returns linha00 again.
        return when (index) {
            0 -> doc?.linha00
            1 -> doc?.linha01
            2 -> doc?.linha02
            3 -> doc?.linha03
            4 -> doc?.linha04
            5 -> doc?.linha05
            6 -> doc?.linha06
            7 -> doc?.linha07
            8 -> doc?.linha08
            9 -> doc?.linha09
            10 -> doc?.linha10
            11 -> doc?.linha11
            12 -> doc?.linha12
            13 -> doc?.linha13
            14 -> doc?.linha14
            15 -> doc?.linha15
            else -> doc?.linha00
        }
    }

    /**
     * Reads field tipo of a line as a map from language code to text and tries the requested
     * language, then "en", then "pt"; with lingua "es" and only en and pt present, the English
     * text is returned.
     */
    fun getLocalizedText(
        linha: HashMap<String, Any>?,
        lingua: String,
        tipo: String
    ): String? {
        val hashMap = linha?.get(tipo) as HashMap<String, String>?
        hashMap?.get(lingua)?.let { return it }
        hashMap?.get("en")?.let { return it }
        hashMap?.get("pt")?.let { return it }
        // Returned when the field is missing or has none of the three languages, so callers never
        // get null from this path.
        return "Devocional"
    }

    fun getDayNumber(): Int {
        return dayNumber
    }

    fun getRecyclerView(): RecyclerView? {
        return recyclerView
    }

    /**
     * Needs rootView, so it may only run after onCreateView; the success callback passes this
     * fragment to the static onPlanLoaded.
     */
    fun loadPlan() {
        val db = FirebaseFirestore.getInstance()
        rootView.findViewById<ProgressBar>(ViewIds.progress).visibility = View.VISIBLE
        // Reads planos/{planId}/dias/{day}, with the day left-padded to three digits, so day 7
        // becomes document "007".
        db.collection("planos").document(planId).collection("dias")
            .document(dayNumber.toString().padStart(3, '0')).get().
            addOnSuccessListener { documents -> onPlanLoaded(this, documents) }.
            addOnFailureListener { exception -> onPlanError(exception) }
    }

    /**
     * Turns on the options-menu callbacks; both menu overrides below only defer to the base class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Fills every field that loadPlan and onPlanLoaded use later, so it must complete before the
     * first onResume.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_dias_list_boasnovas, container, false)
        this.rootView = v
        BackupManager(activity)
        prefs = activity?.getSharedPreferences("Options", 0)
        prefs?.edit()

        // Defaults to "01O" when nothing is stored; the code is used only for the book index
        // computed further down.
        bookCode = prefs?.getString("livro", "01O")

        bibleVersion = prefs?.getString("versaob", getString(R.string.versaob))
        val bibleLanguage = AppUtils.langlivros(bibleVersion, activity)

        // bookIndexes and bookPositions are sized to match bookNames and start out all null.
        bookNames = bibleLanguage
        bookIndexes = arrayOfNulls<Int>(bookNames.size)
        bookPositions = arrayOfNulls<Int>(bookNames.size)

        sortMode = prefs?.getInt("sort", 0) ?: 0
        prefs?.getInt("modo", 0)

        prefs?.getBoolean("compra_niv", false)

        try {
            language = Locale.getDefault().language
        } catch (e: Exception) {
        }

        prefs?.getInt("tabcapo", 0)
        // The abbreviation array depends on the stored Bible version, not on the device language
        // read above.
        if (AppUtils.isPortuguese(bibleVersion)) {
            bookAbbreviations = resources.getStringArray(R.array.ablivros_pt)
        } else {
            bookAbbreviations = resources.getStringArray(R.array.ablivros_en)
        }

        if (arguments != null) {
            // getString yields null for a missing key, so the default plan id applies; getInt
            // below yields 0 for missing keys.
            planId = arguments?.getString("cod_plano") ?: "icf_boasvindas_1"
            dayNumber = arguments?.getInt("dia_plano") ?: 0
            totalDays = arguments?.getInt("totaldiasplano") ?: 0
        }
        Log.v("planno GET 2", "CHAMEI UMA " + dayNumber)


        try {
            Log.v("Plano: ", "${arguments?.getString("cod_plano")} ${this.dayNumber}")
            val res = resources
            // If the layout has no myList view, this cast throws, the catch below logs it, and
            // recyclerView stays null, so onPlanLoaded never installs an adapter.
            recyclerView = rootView.findViewById<View>(R.id.myList) as RecyclerView
            // Keeps a view holder in place when its item changes, so checkbox updates are not
            // cross-faded.
            recyclerView?.itemAnimator = PlanItemAnimator()
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.setOrientation(1)
            val bookNum = AppUtils.bookCodeToIndex(bookCode)
            if (sortMode == 1) {
                Arrays.asList<Int?>(*bookIndexes).indexOf(bookNum)
            }
            // Always starts the list at its first row with no offset.
            layoutManager.scrollToPositionWithOffset(0, 0)
            recyclerView!!.layoutManager = layoutManager


        } catch (e: Exception) {
            e.printStackTrace()
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Lets updated items keep their view holder instead of cross-fading.
    class PlanItemAnimator : DefaultItemAnimator() {
        override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
            return true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // pushToggle flips on each resume but both branches call loadPlan, so every resume,
        // including returning from a detail activity, refetches the day and rereads checkbox
        // states from prefs.
        if (pushToggle) {
            Log.v("Push", "Entrei aqui 1")
            pushToggle = false
            loadPlan()
            return
        }
        Log.v("Push", "Entrei aqui 2")
        pushToggle = true
        loadPlan()
    }
}
