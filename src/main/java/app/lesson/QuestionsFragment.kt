/*
 * Shows one piece of lesson content as a list of StudyItem rows read from Firebase Realtime
 * Database. onCreate reads the fragment arguments and the saved options: the content selection,
 * content key, user type, color code, Bible version and book names. onCreateView builds a
 * single-column RecyclerView and works out a language from the device locale. It then picks a base
 * node from the user type and calls one loader chosen by the content key. Each loader attaches a
 * value listener under gep/<branch>/<conteudoSel>. On every callback the listener clears the
 * shared items list, turns the snapshot into typed rows, installs a new NoteAdapter and hides the
 * progress bar.
 */
package app.lesson

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.model.StudyItem
import com.pelnevio.bibleoffline_ko.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import java.util.Locale
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import views.ViewIds

/**
 * Arguments must be set through newInstance, because onCreate reads them before onCreateView
 * starts any load.
 */
class QuestionsFragment : Fragment() {
    /**
     * Comes from the "modo" option and is copied into the cor field of argument rows, with 0 used
     * when it is null.
     */
    private var colorCode: Int? = null
    private var preferences: SharedPreferences? = null
    private var bibleVersion: String? = null
    /**
     * Indexed through AppUtils.bookIndex to turn a verse's livro into the book name shown in its
     * label.
     */
    private var bookNames: Array<String>? = null
    /**
     * Comes from "param2" and names the lesson node; every loader dereferences it with !!, so it
     * must be non-null.
     */
    private var conteudoSel: String? = null
    /**
     * Comes from "param3"; onCreateView matches it to choose which loader runs.
     */
    private var contentKey: String? = null
    /**
     * Comes from "param4"; only the exact value "Professor" selects the teacher branch.
     */
    private var userTipe: String? = null
    /**
     * Placeholder only: onCreateView replaces it with the result of AppUtils.checkLinguaGEP before
     * any loader builds a path.
     */
    private var student_lesson = "aulas"
    /**
     * Stays "en" unless the locale check in onCreateView finds pt, es or fr.
     */
    private var language = "en"
    /**
     * Set only when the host context implements Callbacks.
     */
    private var listener: Callbacks? = null
    /**
     * One list is shared by every loader; each callback clears it and refills it, and NoteAdapter
     * receives this same instance.
     */
    private val items = ArrayList<StudyItem>()

    /**
     * Returns the live list, so the adapter and the listeners all see the same rows.
     */
    fun getItems(): ArrayList<StudyItem> {
        return items
    }

    /**
     * Reads the whole lesson node as one StudyItem; onCreateView uses it for the keys objetivo,
     * conclusao and instrucao.
     */
    private fun loadObjective(tipoStudyItem: String) {

        // keepSynced(true) on the root reference keeps the data under it cached locally, so loads
        // can be served from the local copy.
        val db = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
             .getReference("").apply { keepSynced(true) }

        db.child("gep").child(student_lesson).child(conteudoSel!!)
            .addValueEventListener(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    // A cancelled read only hides the spinner and leaves the current rows and
                    // adapter as they are.
                    view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Clearing first keeps repeated callbacks from stacking duplicate rows.
                    getItems().clear()
                    val item = dataSnapshot.getValue(StudyItem::class.java)
                    // The row's tipo is overwritten with the requested key, so the adapter renders
                    // it as that kind of row.
                    item!!.tipo = tipoStudyItem
                    getItems().add(item)

                    // Only objetivo with a non-empty imagem gets a second row. For example,
                    // objetivo with imagem "x" gives the rows [objetivo, video], while conclusao
                    // gives only [conclusao].
                    if (tipoStudyItem == "objetivo" && item.imagem?.isNotEmpty() == true) {
                        val item2 = StudyItem()
                        item2.imagem = item.imagem
                        item2.tipo = "video"
                        getItems().add(item2)
                    }

                    // Each callback installs a fresh adapter that wraps the same shared list.
                    view?.findViewById<RecyclerView>(ViewIds.recyclerView)
                        ?.adapter = NoteAdapter(getItems(), activity, ObjectiveClickLogger)
                    view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.adapter?.notifyDataSetChanged()
                }
            })
    }

    /**
     * Reads the "introducao" child and flattens it into a pergunta row followed by rows for each
     * argument.
     */
    private fun loadIntroduction(tipoStudyItem: String) {
        System.out.print(tipoStudyItem)

        val db = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
            .getReference("").apply { keepSynced(true) }
        val query = db.child("gep").child(student_lesson).child(conteudoSel!!).child("introducao")


        query.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                getItems().clear()
                val item = dataSnapshot.getValue(StudyItem::class.java)
                // The pergunta row comes first, and its text is the "script" entry of the pergunta
                // map.
                if (item?.pergunta != null) {
                    val item2 = StudyItem()
                    item2.script = item.pergunta!!["script"]
                    item2.tipo = "pergunta"
                    getItems().add(item2)
                }

                // Each aurgumentos entry can add up to two rows: a script row tagged with the
                // entry's key, then an adicional row. The entries are walked without sorting.
                if (item?.aurgumentos != null) {
                    Log.v("inbox", item.aurgumentos.toString())
                    for ((key, value) in item.aurgumentos!!) {
                        // Each entry's value must be a map, or the cast and the !! that follows
                        // fail.
                        val dados = value as Map<*, *>?
                          if (dados!!["script"] != null) {

                              val item2 = StudyItem()
                              item2.script = dados["script"] as String?
                              item2.tipo = key
                              item2.cor = getColorCode() ?: 0
                              getItems().add(item2)

                        }
                        // Here only null is checked, so an empty adicional string still adds a
                        // row.
                        if (dados["adicional"] != null) {

                              val item2 = StudyItem()
                              item2.script = dados["adicional"] as String?
                              item2.tipo = "adicional"
                              getItems().add(item2)

                        }}
                }

                view?.findViewById<RecyclerView>(ViewIds.recyclerView)
                    ?.adapter = NoteAdapter(getItems(), activity, IntroClickLogger)

                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
            }
        })
    }


    /**
     * Reads perguntas/<key> for the teacher. Rows come in this order: pergunta, anotacoes, then
     * each argument's script, verses and adicional, and finally resposta.
     */
    private fun loadTeacherQuestion(tipoStudyItem: String) {
        val db = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
            .getReference("").apply { keepSynced(true) }

        val msg = ("111 - " + student_lesson + " - " + conteudoSel + " - perguntas - " + tipoStudyItem
                + " ")
        System.out.print(msg)

        // orderByKey only orders the children; the snapshot is still read as one StudyItem.
        val query = db.child("gep").child(student_lesson).child(
            conteudoSel!!
        ).child("perguntas").child(tipoStudyItem).orderByKey()

        query.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                getItems().clear()
                val item_t = dataSnapshot.getValue(StudyItem::class.java)
                // The pergunta row and the anotacoes row are both added only when pergunta exists.
                // The anotacoes row carries the question key and the lesson key.
                if (item_t?.pergunta != null) {
                    val item = StudyItem()

                    item.script = item_t.pergunta!!["script"]
                    item.tipo = "pergunta"

                    getItems().add(item)


                    val item3 = StudyItem()

                    item3.tipo = "anotacoes"
                    item3.perguntaAluno = tipoStudyItem
                    item3.aulakey = conteudoSel
                    getItems().add(item3)
                }

                if (item_t?.argumentos != null) {
                    // toSortedMap orders argument keys as plain strings. For example, "arg10"
                    // sorts before "arg2" because '1' < '2'.
                    for (entry in item_t.argumentos!!.toSortedMap().entries) {
                        val dados = entry.value as Map<*, *>
                        if (dados["script"] != null) {

                              val item2 = StudyItem()
                              item2.script = dados["script"] as String?
                              item2.tipo = entry.key
                              item2.cor = getColorCode() ?: 0
                              getItems().add(item2)

                        }
                        // Verses nested under an argument are also sorted by key. Each one becomes
                        // a versiculo row labelled "<book name> <cap>:<ver>", so cap "3" and ver
                        // "16" give "<name> 3:16".
                        if (dados["verisculos"] != null) {
                            for (entry2 in (dados["verisculos"] as Map<String, Any>).toSortedMap().entries) {
                                val dadosVer = entry2.value as Map<*, *>
                                val item2 = StudyItem()
                                item2.cap = dadosVer["cap"] as String?
                                item2.livro = dadosVer["livro"] as String?
                                item2.ver = dadosVer["ver"] as String?
                                item2.tipo = "versiculo"
                                item2.script = String.format(
                                    "%s %s:%s",
                                    bookNames?.get(AppUtils.bookIndex(item2.livro)), item2.cap, item2.ver
                                )
                                getItems().add(item2)
                            }
                        }


                        // An adicional that is null or the empty string is skipped.
                        if (dados["adicional"] != null && dados["adicional"] != "") {
                              val item2 = StudyItem()
                              item2.script = dados["adicional"] as String?
                              item2.tipo = "adicional"
                              getItems().add(item2)
                        }
                    }
                }



                // The resposta row is always the last row added.
                if (item_t?.resposta != null) {
                    val item2 = StudyItem()
                    item2.script = item_t.resposta!!["script"]
                    item2.tipo = "resposta"
                    getItems().add(item2)
                }

                view?.findViewById<RecyclerView>(ViewIds.recyclerView)
                    ?.adapter = NoteAdapter(getItems(), activity, QuestionClickLogger)

                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
            }
        })
    }


    /**
     * Student view of one question. It shows the student question row, the comment row when the
     * question has one, then one row per verse.
     */
    private fun loadStudentQuestion(tipoStudyItem: String) {
        // The root reference is kept synced in the same way as in the other loaders.
        val db = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/")
            .getReference("").apply { keepSynced(true) }

        val msgn = (student_lesson + " - " + conteudoSel + " - perguntas - " + tipoStudyItem + " ")
        System.out.print(msgn)



        // No orderByKey is applied here; the verse order comes from the toSortedMap call below.
        val query = db.child("gep").child(student_lesson).child(
            conteudoSel!!
        ).child("perguntas").child(tipoStudyItem)

        query.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                getItems().clear()
                val item_t = dataSnapshot.getValue(StudyItem::class.java)

                if (item_t?.perguntaAluno != null) {
                    val item = StudyItem()
                    item.perguntaAluno = item_t.perguntaAluno!!
                    item.tipo = "perguntaAluno"
                    // alunokey is the signed-in user's uid, or null when no user is signed in.
                    item.alunokey = FirebaseAuth.getInstance().currentUser?.uid
                    item.respostakey = tipoStudyItem //question key
                    item.aulakey = conteudoSel //lesson key
                    getItems().add(item)
                }


                if (item_t?.comentario != null) {
                    val item2 = StudyItem()
                    item2.comentario = item_t.comentario
                    item2.tipo = "comentario"
                    getItems().add(item2)
                }


                if (item_t?.verisculos != null) {
                    // Verses are sorted by key as strings before their rows are built.
                    for (entry in item_t.verisculos!!.toSortedMap().entries) {
                        val dadosVer = entry.value as Map<String, Any>
                        val item2 = StudyItem()
                        item2.cap = dadosVer["cap"] as String?
                        item2.livro = dadosVer["livro"] as String?
                        item2.ver = dadosVer["ver"] as String?
                        item2.tipo = "versiculo"
                        item2.script = String.format(
                            "%s %s:%s",
                            bookNames?.get(AppUtils.bookIndex(item2.livro)), item2.cap, item2.ver
                        )
                        getItems().add(item2)
                    }
                }


                view?.findViewById<RecyclerView>(ViewIds.recyclerView)
                    ?.adapter = NoteAdapter(getItems(), activity, StudentQuestionClickLogger)

                view?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
            }
        })
    }

    /**
     * The listener is set only when the host implements Callbacks; otherwise it stays null.
     */
    override fun onAttach(contextParam: Context) {
        super.onAttach(contextParam)
        if (contextParam is Callbacks) {
            listener = contextParam
        }
    }

    /**
     * The arguments must be in place before onCreateView, which uses conteudoSel, contentKey,
     * userTipe and bookNames.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            args.getInt("param1")
            conteudoSel = args.getString("param2")
            contentKey = args.getString("param3")
            userTipe = args.getString("param4")
        }

        BackupManager(activity)
        preferences = activity?.getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferences?.edit()

        val bCompra = preferences?.getBoolean("compra_noads", false);

        //Get Choosed Theme
        colorCode = preferences?.getInt("modo", 0);


        // When no "versaob" option is saved, the version falls back to the app's R.string.versaob
        // resource.
        bibleVersion = preferences?.getString("versaob", getString(R.string.versaob))

        // Book names are loaded for the chosen version and later used to label verse rows.
        bookNames = AppUtils.loadBookNames(bibleVersion, activity)
    }

    /**
     * Returns the stored "modo" value; callers substitute 0 when it is null.
     */
    private fun getColorCode(): Int? {
        return colorCode
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val rootView =
            inflater.inflate(R.layout.fragment_perguntas, container, false)
        rootView?.findViewById<RecyclerView>(ViewIds.recyclerView)?.setHasFixedSize(true)


        // A GridLayoutManager with a span count of 1 and vertical orientation lays the rows out as
        // a single column.
        var manager: LinearLayoutManager = GridLayoutManager(this.activity, 1)

        manager.orientation = LinearLayoutManager.VERTICAL

        rootView?.findViewById<RecyclerView>(ViewIds.recyclerView)
            ?.setLayoutManager(manager)

        // The spinner stays visible until a loader's callback hides it, so it keeps showing if
        // contentKey matches no loader.
        rootView?.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE


        System.out.print("Entrei aqui 111 1 $userTipe $contentKey")

        // The language is matched by substring. For example, "pt" maps to "pt", while "de" keeps
        // the default "en".
        try {
            val lingua = Locale.getDefault().language

            if (lingua != null) {
                if (lingua.contains("pt")) {
                    language = "pt"
                } else if (lingua.contains("es")) {
                    language = "es"
                } else if (lingua.contains("fr")) {
                    language = "fr"
                }
            }
        } catch (ignored: Exception) {

        }


        System.out.print("Entrei aqui 111 1 " + language + " " + bibleVersion)


        // A teacher starts from the base "aulas" and anyone else from "alunos". Either base is
        // passed through checkLinguaGEP with the Bible version and language to get the node name
        // used under gep.
        if (userTipe == "Professor") {
            student_lesson = "aulas"
            student_lesson = AppUtils.checkLinguaGEP(bibleVersion, language, student_lesson)

            // contentKey must be non-null here, or the !! throws an exception.
            if (contentKey!!.contains(
                    "pergunta"
                )
            ) {
                // Runs only when the key contains "pergunta".
                loadTeacherQuestion(contentKey!!)
            }
        } else {
            student_lesson = "alunos"
            student_lesson = AppUtils.checkLinguaGEP(bibleVersion, language, student_lesson)

            if (contentKey!!.contains(
                    "item"
                )
            ) {
                System.out.print("Entrei aqui 111")
                // Runs only when the key contains "item".
                loadStudentQuestion(contentKey!!)
            }
        }

        // AULA
        if (contentKey == "objetivo" || contentKey == "conclusao" || contentKey == "instrucao") {
            // These content-key checks run for both user types and read from the branch chosen
            // above.
            loadObjective(contentKey!!)
        }
        if (contentKey == "introducao") {
            loadIntroduction(contentKey!!)
        }

        // The loads started above finish asynchronously, after this view has been returned.
        return rootView
    }


    /**
     * Has no members; onAttach keeps a reference to a host that implements it.
     */
    interface Callbacks

    /**
     * After this runs, view is null, so later listener callbacks that reach the UI through view?.
     * do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * onCreate reads param2 as conteudoSel, param3 as contentKey and param4 as userTipe.
         */
        fun newInstance(param1: Int, param2: String, param3: String, param4: String): QuestionsFragment {
            val fragment = QuestionsFragment()
            val args = Bundle()
            args.putInt("param1", param1)
            args.putString("param2", param2)
            args.putString("param3", param3)
            args.putString("param4", param4)
            fragment.arguments = args
            return fragment
        }
    }
}
