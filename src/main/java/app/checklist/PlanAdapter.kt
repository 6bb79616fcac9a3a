/*
 * Shows PlanItem rows, each with a checkbox whose text is checkBoxTitle and a day label from
 * dayTitle. A row tap passes the item and its position to clickListener. Checking or unchecking
 * the box writes one boolean per reading of that day into the "Options" SharedPreferences, under
 * keys "<cod_plano>_<dia_plano>_<n>". The number of readings comes from Firestore for plan codes
 * that start with "internet_". For other codes it comes from splitting that day's entry in
 * plano_data on ";".
 */
package app.checklist

import android.app.backup.BackupManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_ko.R
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import app.model.PlanItem
import views.ViewIds

class PlanAdapter(
    private val notes: ArrayList<PlanItem?>,
    private val context: Context,
    val clickListener: (note: PlanItem?, index: Int) -> Unit
) : RecyclerView.Adapter<PlanAdapter.PlanViewHolder>() {

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val note = notes[position]
        holder.itemView.findViewById<ConstraintLayout>(ViewIds.planLayout)
            .setOnClickListener { view ->
                val adapter = this
                val info = note
                val i = position
                adapter.clickListener.invoke(info, i)
            }
        holder.bind(note)
    }

    override fun getItemCount(): Int
    {
        return notes.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder
    {
        val inflater = LayoutInflater.from(context)
        //Acessa o layout do um item
        val view = inflater.inflate(R.layout.checkplano_adapter, parent, false)
        return PlanViewHolder(view)
    }


    //Holder que reconhece os Views
    class PlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {

        fun bind(note: PlanItem?) {

            val context: Context = itemView.context
            val backupManager = BackupManager(context)
            val pref = context.getSharedPreferences("Options", Context.MODE_PRIVATE)
            val editor = pref?.edit()
            val checkbox = itemView.findViewById<CheckBox>(ViewIds.checkBox)
            val date_plano = itemView.findViewById<TextView>(ViewIds.dayText)


            val plano_data = note?.plano_data
            // A null item falls back to day 0 of plan "all365day", so keys such as "all365day_0_0"
            // are still produced.
            val dia_index : Int = note?.dia_plano ?: 0
            val cod_plano : String = note?.cod_plano ?: "all365day"



            checkbox.text = note?.run {checkBoxTitle }

            date_plano.text = note?.run {dayTitle }

            // The listener runs on every change of checked state, including changes made from
            // code. Each run writes every reading of the day to the same value.
            checkbox.setOnCheckedChangeListener { _, isChecked ->
                if (cod_plano.startsWith("internet_"))
                {
                    val firestore = FirebaseFirestore.getInstance()
                    // Day documents are read from planos/<cod_plano>/dias/<day padded to three
                    // digits>. Day 7 reads the document "007".
                    firestore.collection("planos").document(cod_plano).collection("dias").document(dia_index.toString().padStart(3, '0'))
                        .get()
                        .addOnSuccessListener { doc: DocumentSnapshot? ->
                            val checksize = doc?.data?.size ?: 0
                            // The count is the number of fields in the day document. Three fields
                            // write keys _0, _1 and _2. A missing document gives 0 and writes
                            // nothing.
                            if (checksize > 0) {
                                var i_save1 = 0
                                while (i_save1 < checksize) {
                                    if (isChecked) {
                                        editor?.putBoolean(
                                            "${cod_plano}_${dia_index}_$i_save1",
                                            true
                                        )
                                    } else {
                                        editor?.putBoolean(
                                            "${cod_plano}_${dia_index}_$i_save1",
                                            false
                                        )
                                    }
                                    editor?.apply()
                                    i_save1++
                                }
                            }

                        }
                        .addOnFailureListener { e: Exception ->
                        }


                } else {
                    try {
                        // An entry "a;b;c" splits into 3 parts, which writes keys _0 to _2. A
                        // missing entry throws, the catch below absorbs it, and no key is written.
                        val checksize = plano_data?.getString(dia_index)
                            ?.split(";")?.toTypedArray()
                            ?.size ?: throw NullPointerException()

                        // The range 0..<checksize excludes its end, so exactly checksize keys are
                        // written.
                        for (i_save in 0..<checksize)
                        {
                            if (isChecked) {
                                editor?.putBoolean("${cod_plano}_${dia_index}_$i_save", true)
                            } else {
                                editor?.putBoolean(
                                    "${cod_plano}_${dia_index}_$i_save",
                                    false
                                )
                            }

                            editor?.apply()
                        }

                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

}
