/*
 * Runs a multi-step questionnaire built on an AndroidX preference screen, then records the answers
 * in a Firebase Realtime Database. The activity sets the theme from the "Options" preferences,
 * copies the signed-in user's name and email into the default preferences, and hosts the fragment.
 * The fragment's change listeners show or hide later questions based on earlier answers, and its
 * onCreate restores the same visibility from stored values. An answer to form3, or a press of the
 * send button with every required field filled, writes the answers under gep/users/<uid>, stores a
 * "salqualificado" code in "Options", logs a "salentra" analytics event, and replaces this
 * activity with the next screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact.WebViewHelperActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import app.lesson.DatePreferenceDialog
import app.bible.ui.AppUtils
import java.text.SimpleDateFormat
import java.util.HashMap

/**
 * Host activity. It applies the stored theme, seeds the name and email answers, and places
 * SalFormFragment into R.id.settings.
 */
class SalFormActivity: AppCompatActivity() {
    private var noAds: Boolean?=null
    private var mode=0
    /**
     * Holds the "Options" file read in onCreate; the fragment opens that file again itself rather
     * than reading this field.
     */
    private var prefs : SharedPreferences?=null

    public override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            val backupManager = BackupManager(this)
            // Mode 0 is Context.MODE_PRIVATE. "Options" holds the app's own settings (purchase
            // flag, theme mode), separate from the default preferences that back the form answers.
            val prefs = getSharedPreferences("Options", 0)
            val prefsEditor = prefs.edit()
            prefs?.let {
                this.prefs=prefs
            }
            noAds = prefs.getBoolean("compra_noads", false)
            mode = prefs.getInt("modo", 0)
            var versaob = prefs.getString("versaob", getString(R.string.versaob))

            // The theme has to be applied before setContentView inflates the layout, or the views
            // are built with the manifest theme.
            if (mode >= 1) {
                setTheme(AppUtils.getThemeRes(mode, true))
            }
            setContentView(R.layout.settings_activity)
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.settings, SalFormFragment())
                    .commit()
            // Shows the up arrow in the action bar; what it navigates to depends on the activity's
            // declared parent.
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            if (noAds==false) {
            }

            // currentUser is null when nobody is signed in; the Elvis fallbacks then store empty
            // strings.
            val user = FirebaseAuth.getInstance().currentUser
            val pref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val editor = pref.edit()
            // These keys match the P7 and P8 EditTextPreferences, so the fragment opens with the
            // account's name and email filled in. apply() updates the in-memory preferences at
            // once, so the fragment sees the values when it inflates after the commit. Any earlier
            // edit to these two answers is overwritten each time onCreate runs.
            editor.putString("sal_formulario_P7", user?.displayName ?: "")
            editor.putString("sal_formulario_P8", user?.email ?: "")
            editor.apply()

        }catch (x: IllegalStateException){

        }

    }


    /**
     * Preference screen for the questionnaire. It wires visibility rules between questions and
     * hands the final submit to the companion submitForm, which reaches back into this instance's
     * editor, backup manager and analytics.
     */
    class SalFormFragment : PreferenceFragmentCompat(){
        /**
         * lateinit: it is assigned in onCreate, and both saveNaoEvan and submitForm read it, so
         * neither may run before onCreate.
         */
        private lateinit var firebaseAnalytics: FirebaseAnalytics
        private var prefs : SharedPreferences?=null
        /**
         * Editor for the "Options" file, shared with submitForm through the fragment reference;
         * the `!!` uses there rely on onCreate having set it.
         */
        private var prefsEditor : SharedPreferences.Editor?=null
        private var backupManager: BackupManager?=null

       override fun onCreate(savedInstanceState: Bundle?) {
            try {
                // super.onCreate must come first, because PreferenceFragmentCompat calls
                // onCreatePreferences from it to inflate the tree. Without it, every
                // findPreference below returns null.
                super.onCreate(savedInstanceState)

                firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
                backupManager = BackupManager(requireContext())
                val prefs = activity!!.getSharedPreferences("Options", 0)
                this.prefs = prefs
                val prefsEditor = prefs?.edit()
                this.prefsEditor = prefsEditor

                val termolgpd: Preference? = findPreference("sal_termos_lgpd")
                val termoswitch: SwitchPreferenceCompat? = findPreference("sal_termos_switch")
                // The cast to a non-null Preference throws if "sal_termos_button" is missing from
                // the XML, and that exception is not an IllegalStateException, so the catch below
                // does not absorb it. The same holds for "sal_enviar_button".
                val termobutton: Preference = findPreference<Preference>("sal_termos_button") as Preference

                val formheader: PreferenceCategory? = findPreference("sal_formulario_header")
                val form1: ListPreference? = findPreference("sal_formulario_1")
                val form2: ListPreference? = findPreference("sal_formulario_2")
                val form3: ListPreference? = findPreference("sal_formulario_3")
                val form4: ListPreference? = findPreference("sal_formulario_4")
                val formE5: ListPreference? = findPreference("sal_formulario_E5")
                val formE51: ListPreference? = findPreference("sal_formulario_E51")
                val formE52: EditTextPreference? = findPreference("sal_formulario_E52")
                val formE6: ListPreference? = findPreference("sal_formulario_E6")

                val formTheader: PreferenceCategory? = findPreference("sal_pessoal_header")
                val form7: EditTextPreference? = findPreference("sal_formulario_P7")
                val form8: EditTextPreference? = findPreference("sal_formulario_P8")
                val form9: EditTextPreference? = findPreference("sal_formulario_P9")
                val form10: PreferencesDate? = findPreference("sal_formulario_P10")

                val formbutton: Preference = findPreference<Preference>("sal_enviar_button") as Preference

                // Opens the terms page inside WebViewHelperActivity, passing the page address and
                // the header string as the "url" and "title" extras.
                termobutton.setOnPreferenceClickListener { preference: Preference? ->
                    val intent = Intent(requireContext(), WebViewHelperActivity::class.java)
                    intent.putExtra("url", AppUtils.getBaseUrl() + "/terms/")
                    intent.putExtra("title", getString(R.string.sal_termos_header))
                    startActivity(intent)

                    return@setOnPreferenceClickListener true
                }

                // newValue is the switch's new Boolean; returning true lets the preference store
                // it. Only the section header and the first question are toggled here. Deeper
                // questions keep their own visibility.
                termoswitch?.setOnPreferenceChangeListener { preference: Preference?, newValue: Any? ->
                    formheader?.setVisible((newValue as Boolean))
                    form1?.setVisible((newValue as Boolean))

                    // Turning the switch off always hides the personal-data section. Turning it on
                    // brings that section back only if question E6 already has an answer, which is
                    // the same rule the E6 listener applies.
                    if (!(newValue as Boolean)) {
                        formTheader?.setVisible((newValue as Boolean))
                    } else if (formE6?.value?.isNotEmpty() == true) {
                        formTheader?.setVisible(true)
                    }

                    return@setOnPreferenceChangeListener true
                }

                // newValue is the selected entry value, which must be an integer string or toInt
                // throws NumberFormatException. form3 and form4 are re-evaluated only when form2
                // already holds an answer. Example: choosing "2" with form2 set shows form3 and
                // hides form4; choosing "0" does the reverse.
                form1?.setOnPreferenceChangeListener { preference: Preference?, newValue: Any? ->
                    newValue as String
                    form2?.setVisible(newValue.isNotEmpty())
                    var form2N = ""
                    form2N = form2?.value ?: ""
                    if (form2N.isNotEmpty()) {
                        form3?.setVisible((newValue.toInt() > 0))
                        form4?.setVisible((newValue.toInt() == 0))
                    }

                    return@setOnPreferenceChangeListener true
                }

                // form1's stored value is read here because this listener receives only form2's
                // new value. The "-1" default hides both form3 and form4 when form1 is unanswered.
                form2?.setOnPreferenceChangeListener { preference: Preference?, newValue: Any? ->
                    if ((newValue as String).isNotEmpty()) {
                        form3?.setVisible((form1?.value ?: "-1").toInt() > 0)
                        form4?.setVisible((form1?.value ?: "-1").toInt() == 0)
                    } else {
                        form3?.setVisible((false))
                        form4?.setVisible((false))
                    }

                    return@setOnPreferenceChangeListener true
                }

                // Any non-empty choice in form3 ends the questionnaire early. Choice "0" is passed
                // as the naoevangelico flag, form1 as religiao and form2 as temporel, and the
                // activity is then replaced by LeadNEvanActivity with tipo "naoevan".
                form3?.setOnPreferenceChangeListener { preference: Preference?, newValue: Any? ->
                    if ((newValue as String).isNotEmpty()) {
                        val islevangelismo = (newValue.toInt() == 0)
                        val formvalue = (form1?.value?.toInt() ?: -1)
                        val formvalue2 = (form2?.value?.toInt() ?: -1)
                        saveNaoEvan(islevangelismo,formvalue,formvalue2)
                        val intent = Intent(requireContext(), LeadNEvanActivity::class.java)
                        intent.putExtra("tipo", "naoevan")
                        activity!!.startActivity(intent)
                        activity!!.finish()
                    }

                    return@setOnPreferenceChangeListener true
                }

                // Choice "0" shows E5. Choice "1" hides E5 through the first line and also hides
                // both E5 follow-ups. Any answer reveals E6. With "0", E51 and E52 keep whatever
                // visibility they had until E5 changes.
                form4?.setOnPreferenceChangeListener { preference: Preference?, newValue: Any? ->
                    if ((newValue as String).isNotEmpty()) {
                        formE5?.setVisible((newValue.toInt() == 0))

                        if (newValue.toInt() == 1) {
                            formE51?.setVisible(false)
                            formE52?.setVisible(false)
                        }

                        formE6?.setVisible((true))

                    }

                    return@setOnPreferenceChangeListener true
                }

                // E5 decides which follow-up appears: "1" shows the E51 list and "0" shows the E52
                // free-text field. Any other value hides both.
                formE5?.setOnPreferenceChangeListener { preference: Preference?, newValue: Any? ->
                    if ((newValue as String).isNotEmpty()) {
                        formE51?.setVisible((newValue.toInt() == 1))
                        formE52?.setVisible((newValue.toInt() == 0))
                    }

                    return@setOnPreferenceChangeListener true
                }

                // Answering E6 reveals the personal-data section. Clearing E6 does not hide it
                // again; only the terms switch does that.
                formE6?.setOnPreferenceChangeListener { preference: Preference?, newValue: Any? ->
                    if ((newValue as String).isNotEmpty()) {
                        formTheader?.setVisible(true)
                    }

                    return@setOnPreferenceChangeListener true
                }

                // Opções iniciais
                formheader?.setVisible((termoswitch?.isChecked ?: false))
                // Listeners fire only on user changes, so visibility is rebuilt here from the
                // stored values whenever the screen is created. Unlike the form1 listener, the
                // form3 and form4 lines below do not check whether form2 is answered.
                form1?.setVisible((termoswitch?.isChecked ?: false))

                form2?.setVisible((form1?.value?.isNotEmpty() ?: false))

                form3?.setVisible((form1?.value ?: "-1").toInt() > 0)
                form4?.setVisible((form1?.value ?: "-1").toInt() == 0)

                formE5?.setVisible((form4?.value ?: "-1").toInt() == 0)
                // E51 and E52 are only touched when form4 is "0"; otherwise they keep the
                // visibility set in the XML.
                if ((form4?.value ?: "-1").toInt() == 0) {
                    formE51?.setVisible((formE5?.value ?: "-1").toInt() == 1)
                    formE52?.setVisible((formE5?.value ?: "-1").toInt() == 0)
                }
                formE6?.setVisible((form4?.value?.length ?: 0) > 0)

                formTheader?.setVisible((formE6?.value?.length ?: 0) > 0)

                // The date's summary is loaded from the default preferences under the same key.
                // submitForm treats an empty summary as an unfilled birth date.
                form10?.setSummary(PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("sal_formulario_P10", ""))

                // The click result is submitForm's return value, which is always true, so the
                // click counts as handled on every path.
                formbutton.setOnPreferenceClickListener { preference ->
                    submitForm(form10,termoswitch,form1,form2,form4,formE6,form7,form8,form9,this,formE5,formE51,formE52,preference)
                }

            }catch (x: IllegalStateException){

            }
        }

        /**
         * Records a respondent who stopped at question form3. The "questionario/..." keys are
         * multi-path updates, so updateChildren replaces only those children and leaves the node's
         * other fields alone. The write is not awaited: the caller navigates away right after.
         * "salqualificado" is set to 2, which sets this path apart from the 1 and 0 written by
         * submitForm.
         */
        fun saveNaoEvan(naoevangelico: Boolean, religiao: Int, temporel: Int){
            try {val database = FirebaseDatabase.getInstance("https://db.app.example/")
                val databaseReference = database.getReference("")
                val mAuth = FirebaseAuth.getInstance()
                val user = mAuth.currentUser

                val rootPath: DatabaseReference = databaseReference.child("gep").child("users").child(user?.uid ?:"")

                val updates = HashMap<String, Any>()
                updates["professor"] = false
                updates["codigo"] = "naoqualificado"
                updates["questionario/religiao"] = religiao
                updates["questionario/temporel"] = temporel
                updates["questionario/desevanl"] = naoevangelico
                updates["questionario/nome"] = user?.displayName?: ""
                updates["questionario/email"] = user?.email?: ""

                rootPath.updateChildren(updates)

                prefsEditor!!.putInt("salqualificado", 2).apply()
                // Tells Android backup that the "Options" data changed so the new code is included
                // in the next backup pass.
                backupManager!!.dataChanged()

                val bundle = Bundle()
                bundle.putString("codigo", "naoqualificado")
                bundle.putInt("religiao", religiao)
                bundle.putInt("temporel", temporel)

                firebaseAnalytics.logEvent("salentra", bundle)}
            catch (x: IllegalStateException){

            }
        }

        /**
         * Snackbar needs an attached view; view is null before onCreateView and after
         * onDestroyView, so the message is silently dropped then.
         */
        private fun showMessage(id:Int) {
            try {
                val currentView = view
                if (currentView != null) Snackbar.make(currentView, id, Snackbar.LENGTH_LONG).show()
            }
            catch (e: Exception) {
            }
        }

        /**
         * Called from inside super.onCreate, so the preference tree exists before the lookups in
         * onCreate run.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            try {
                setPreferencesFromResource(R.xml.sal_form_preferences, rootKey)
            }catch (x: IllegalStateException){

            }
        }

        /**
         * PreferencesDate gets its own DatePreferenceDialog; every other preference type uses the
         * default dialog. The target fragment is how a PreferenceDialogFragmentCompat finds the
         * preference it edits. The tag matches the one the library uses, so only one such dialog
         * shows at a time.
         */
        override fun onDisplayPreferenceDialog(preference: Preference) {
            try {
                val f: DatePreferenceDialog
                if (preference is PreferencesDate) {
                    f = DatePreferenceDialog.newInstance(preference)
                    f.setTargetFragment(this, 0)
                    val fm = parentFragmentManager
                    if (fm != null) {f.show(fm, "androidx.preference.PreferenceDialogFragmentCompat")}
                } else {super.onDisplayPreferenceDialog(preference)}
            } catch (x: IllegalStateException){

            }
        }

        companion object {
            /**
             * Validates the form and picks one of four outcomes, checked in this order. If form2
             * is at most 1, or form4 is 1, or E6 is 1, the answers are saved as "naoqualificado"
             * and the user goes to LeadNEvanActivity. Otherwise the respondent is saved as a
             * professor and the user goes to SalMainActivity, except when E5 is "1" and E51 is
             * empty, which only shows the incomplete message. Example: form2 "3", form4 "0", E6
             * "0", E5 "0" gives codigo "qualificado".
             */
            private fun submitForm(
                form10: PreferencesDate?,
                termoswitch: SwitchPreferenceCompat?,
                form1: ListPreference?,
                form2: ListPreference?,
                form4: ListPreference?,
                formE6: ListPreference?,
                form7: EditTextPreference?,
                form8: EditTextPreference?,
                form9: EditTextPreference?,
                fragment: SalFormFragment,
                formE5: ListPreference?,
                formE51: ListPreference?,
                formE52: EditTextPreference?,
                formbutton: Preference?
            ): Boolean {

                println(form10?.getDate())
                println(form10?.getDateText())

                println(form10?.summary.isNullOrEmpty())

                // The required fields are the switch, form1, form2, form4, E6, name, email, phone
                // and the date summary; form3, E5, E51 and E52 are not checked here. `let {
                // it.length>0 } == true` also treats a null value as unfilled.
                if ((termoswitch?.isChecked == true && form1?.value?.let { it.length>0 } == true && form2?.value?.let { it.length>0 } == true &&
                                form4?.value?.let { it.length>0 } == true && formE6?.value?.let { it.length>0 } == true
                                && form7?.text?.let { it.length>0 } == true && form8?.text?.let { it.length>0 } == true &&
                                form9?.text?.let { it.length>0 } == true &&
                                form10?.summary?.let { it.length>0 } == true)) {

                    // The `!!` cannot fail here because the check above guarantees form2 is
                    // non-empty. The value must still be an integer string.
                    if (form2?.value!!.toInt() <= 1) {

                        println("Vamos entrar em contato row2")

                        val bibleId = "https://db.app.example/"
                        val database = FirebaseDatabase.getInstance(bibleId)
                        val databaseReference = database.getReference("")
                        val mAuth = FirebaseAuth.getInstance()
                        val user = mAuth.currentUser

                        val rootPath: DatabaseReference = databaseReference.child("gep").child("users").child( user?.uid ?: "")

                        val updates = HashMap<String, Any?>()
                        updates["professor"] = false
                        updates["codigo"] = "naoqualificado"

                        // Values from list questions are stored as integers, while E51's value and
                        // E52's text are stored as raw strings.
                        updates["questionario/religiao/"] = form1?.value!!.toInt()
                        updates["questionario/temporel/"] = form2?.value!!.toInt()
                        updates["questionario/parteigr/"] = form4?.value!!.toInt()
                        updates["questionario/igreja/"] = formE5?.value?.toInt() ?: 0
                        updates["questionario/igrejaparte/"] = formE51?.value ?: ""
                        updates["questionario/igrejanome/"] = formE52?.text ?: ""
                        updates["questionario/evangelizar/"] = formE6?.value!!.toInt()
                        updates["questionario/nome/"] = form7?.text
                        updates["questionario/email/"] = form8?.text
                        updates["questionario/telefone/"] = form9?.text
                        // The summary is parsed as dd-MM-yyyy in the device's default time zone
                        // and stored as epoch seconds. Example: "15-06-1990" with the zone at UTC
                        // gives 645408000000 ms / 1000 = 645408000. A summary in any other format
                        // makes parse throw ParseException, which nothing here catches.
                        updates["questionario/nascimento/"] = SimpleDateFormat("dd-MM-yyyy").parse(form10?.summary.toString()).time / 1000

                        rootPath.updateChildren(updates)

                        // Code 1 marks a completed questionnaire that did not qualify. The write
                        // is on the "Options" file, the same one saveNaoEvan uses.
                        fragment.prefsEditor!!.putInt("salqualificado", 1).apply()
                        fragment.backupManager!!.dataChanged()

                        val bundle = Bundle()
                        bundle.putString("codigo", "naoqualificado")
                        bundle.putInt("religiao", form1!!.value!!.toInt())
                        bundle.putInt("temporel", form2!!.value!!.toInt())

                        fragment.firebaseAnalytics.logEvent("salentra", bundle)

                        val intent = Intent(fragment.requireContext(), LeadNEvanActivity::class.java)
                        intent.putExtra("tipo", "evan")
                        fragment.activity!!.startActivity(intent)
                        fragment.activity!!.finish()

                    } else if(form4?.value?.toInt() == 1) {
                        println("Vamos entrar em contato row2")

                        val bibleId = "https://db.app.example/"
                        val database = FirebaseDatabase.getInstance(bibleId)
                        val databaseReference = database.getReference("")
                        val mAuth = FirebaseAuth.getInstance()
                        val user = mAuth.currentUser

                        val rootPath: DatabaseReference = databaseReference.child("gep").child("users").child( user?.uid ?: "")

                        val updates = HashMap<String, Any?>()
                        updates["professor"] = false
                        updates["codigo"] = "naoqualificado"
                        updates["questionario/religiao/"] = form1?.value!!.toInt()
                        updates["questionario/temporel/"] = form2?.value!!.toInt()
                        updates["questionario/parteigr/"] = form4?.value!!.toInt()
                        updates["questionario/igreja/"] = formE5?.value?.toInt() ?: 0
                        updates["questionario/igrejaparte/"] = formE51?.value ?: ""
                        updates["questionario/igrejanome/"] = formE52?.text ?: ""
                        updates["questionario/evangelizar/"] = formE6?.value!!.toInt()
                        updates["questionario/nome/"] = form7?.text
                        updates["questionario/email/"] = form8?.text
                        updates["questionario/telefone/"] = form9?.text
                        updates["questionario/nascimento/"] = SimpleDateFormat("dd-MM-yyyy").parse(form10?.summary.toString()).time / 1000

                        rootPath.updateChildren(updates)

                        fragment.prefsEditor!!.putInt("salqualificado", 1).apply()
                        fragment.backupManager!!.dataChanged()

                        val bundle = Bundle()
                        bundle.putString("codigo", "naoqualificado")
                        bundle.putInt("religiao", form1!!.value!!.toInt())
                        bundle.putInt("temporel", form2!!.value!!.toInt())

                        fragment.firebaseAnalytics.logEvent("salentra", bundle)

                        val intent = Intent(fragment.requireContext(), LeadNEvanActivity::class.java)
                        intent.putExtra("tipo", "evan")
                        fragment.activity!!.startActivity(intent)
                        fragment.activity!!.finish()

                    } else {
                        // Reached when form2 is greater than 1 and form4 is not 1; here answer E6
                        // decides the outcome.
                        if (formE6?.value?.toInt() == 1) {
                            println("Vamos entrar em contato row2")

                            val bibleId = "https://db.app.example/"
                            val database = FirebaseDatabase.getInstance(bibleId)
                            val databaseReference = database.getReference("")
                            val mAuth = FirebaseAuth.getInstance()
                            val user = mAuth.currentUser

                            val rootPath: DatabaseReference = databaseReference.child("gep").child("users").child( user?.uid ?: "")

                            val updates = HashMap<String, Any?>()
                            updates["professor"] = false
                            updates["codigo"] = "naoqualificado"
                            updates["questionario/religiao/"] = form1?.value!!.toInt()
                            updates["questionario/temporel/"] = form2?.value!!.toInt()
                            updates["questionario/parteigr/"] = form4?.value!!.toInt()
                            updates["questionario/igreja/"] = formE5?.value?.toInt() ?: 0
                            updates["questionario/igrejaparte/"] = formE51?.value ?: ""
                            updates["questionario/igrejanome/"] = formE52?.text ?: ""
                            updates["questionario/evangelizar/"] = formE6?.value!!.toInt()
                            updates["questionario/nome/"] = form7?.text
                            updates["questionario/email/"] = form8?.text
                            updates["questionario/telefone/"] = form9?.text
                            updates["questionario/nascimento/"] = SimpleDateFormat("dd-MM-yyyy").parse(form10?.summary.toString()).time / 1000

                            rootPath.updateChildren(updates)

                            fragment.prefsEditor!!.putInt("salqualificado", 1).apply()
                            fragment.backupManager!!.dataChanged()

                            val bundle = Bundle()
                            bundle.putString("codigo", "naoqualificado")
                            bundle.putInt("religiao", form1!!.value!!.toInt())
                            bundle.putInt("temporel", form2!!.value!!.toInt())

                            fragment.firebaseAnalytics.logEvent("salentra", bundle)

                            val intent = Intent(fragment.requireContext(), LeadNEvanActivity::class.java)
                            intent.putExtra("tipo", "evan")
                            fragment.activity!!.startActivity(intent)
                            fragment.activity!!.finish()
                        } else {

                            // Choosing "1" in E5 requires an E51 selection before the qualifying
                            // save can happen; otherwise the form stays open with the incomplete
                            // message.
                            if (formE51?.value.isNullOrEmpty() && formE5?.value?.toInt() == 1) {
                                println("Entrei 12")
                                fragment.showMessage(R.string.sal_incompletos)

                            } else {

                                val bibleId = "https://db.app.example/"
                                val database = FirebaseDatabase.getInstance(bibleId)
                                val databaseReference = database.getReference("")
                                val mAuth = FirebaseAuth.getInstance()
                                val user = mAuth.currentUser

                                val rootPath: DatabaseReference = databaseReference.child("gep").child("users").child( user?.uid ?: "")

                                val updates = HashMap<String, Any?>()

                                // Example: E5 "0", or an unset or other value, gives
                                // "qualificado"; E5 "1" with an E51 selection uses that
                                // selection's value as the code. In the "1" case, E52's text is
                                // overwritten before the map is built, so the stored igrejanome is
                                // the new text and not what the user typed.
                                val codincrev = if (formE5?.value?.toInt() == 0) {
                                    "qualificado"
                                } else if (formE5?.value?.toInt() == 1) {
                                    val churchCode = formE51?.value ?: ""
                                    formE52?.setText("icf")
                                    churchCode
                                } else {
                                    "qualificado"
                                }

                                // Only this branch writes professor = true; every other path in
                                // the file writes false.
                                updates["professor"] = true
                                updates["codigo"] = codincrev
                                updates["questionario/religiao/"] = form1?.value!!.toInt()
                                updates["questionario/temporel/"] = form2?.value!!.toInt()
                                updates["questionario/parteigr/"] = form4?.value!!.toInt()
                                updates["questionario/igreja/"] = formE5?.value?.toInt() ?: 0
                                updates["questionario/igrejaparte/"] = formE51?.value ?: ""
                                updates["questionario/igrejanome/"] = formE52?.text ?: ""
                                updates["questionario/evangelizar/"] = formE6?.value!!.toInt()
                                updates["questionario/nome/"] = form7?.text
                                updates["questionario/email/"] = form8?.text
                                updates["questionario/telefone/"] = form9?.text
                                updates["questionario/nascimento/"] = SimpleDateFormat("dd-MM-yyyy").parse(form10?.summary.toString()).time / 1000


                                rootPath.updateChildren(updates)

                                val bundle = Bundle()
                                bundle.putString("codigo", codincrev)
                                bundle.putInt("religiao", form1!!.value!!.toInt())
                                bundle.putInt("temporel", form2!!.value!!.toInt())

                                fragment.firebaseAnalytics.logEvent("salentra", bundle)

                                // Second write, to the app's default database instance at
                                // users/<uid>. This is not the instance opened by URL above, and
                                // only the professor flag is set there.
                                val databaseSal: FirebaseDatabase = FirebaseDatabase.getInstance()
                                val ref: DatabaseReference  = databaseSal.reference
                                val usersRefT: DatabaseReference  = ref.child("users").child( user?.uid ?: "")
                                val updatesRT = HashMap<String, Any>()

                                updatesRT["professor"] = true

                                usersRefT.updateChildren(updatesRT)

                                // Code 0 together with sal_professor and the user's uid marks this
                                // device as belonging to a qualified professor. Three apply calls
                                // on the same editor each commit the changes made so far.
                                fragment.prefsEditor!!.putInt("salqualificado", 0).apply()
                                fragment.prefsEditor!!.putBoolean("sal_professor", true).apply()
                                fragment.prefsEditor!!.putString("sal_professor_key", user?.uid).apply()
                                fragment.backupManager!!.dataChanged()
                                // Qualified respondents go to SalMainActivity with tipo
                                // "Professor" instead of LeadNEvanActivity.
                                val intent = Intent(fragment.requireContext(), SalMainActivity::class.java)
                                intent.putExtra("tipo", "Professor")
                                fragment.activity!!.startActivity(intent)
                                fragment.activity!!.finish()
                            }

                        }

                    }

                } else {
                    println("Nao está completo")
                    // Any missing required field lands here; no data is written and the screen
                    // stays open.
                    fragment.showMessage(R.string.sal_incompletos)
                }

                return true
            }
        }

    }



}
