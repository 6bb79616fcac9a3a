/*
 * Edits a date preference through a platform DatePicker and saves the choice as a day-month-year
 * string. newInstance must run first: it stores the preference and its parsed day, zero-based
 * month and year in companion fields, which the dialog reads later. Every dialog therefore shares
 * one set of values, and the latest call wins. The base class creates the picker in
 * onCreateDialogView and fills it in onBindDialogView. On a positive close, the picked date goes
 * to default SharedPreferences and back into the preference.
 */
package app.lesson

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.preference.Preference
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceManager
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.PreferencesDate

class DatePreferenceDialog : PreferenceDialogFragmentCompat() {

    private var datePicker: DatePicker? = null
    private var preferencesDate: PreferencesDate? = null

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        datePicker!!.updateDate(Factory.year, Factory.month, Factory.day)
    }

    override fun onCreateDialogView(context: Context): View {
        preferencesDate = Factory.preference as PreferencesDate?
        val picker = DatePicker(context)
        datePicker = picker
        return picker
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            Factory.day = datePicker!!.dayOfMonth
            Factory.month = datePicker!!.month
            Factory.year = datePicker!!.year
            // The month is held zero-based, so it is raised by one, and no padding is added: 5
            // March 2024 (picker month 2) becomes "5-3-2024".
            Factory.selectedDate = "" + Factory.day + "-" + (Factory.month + 1) + "-" + Factory.year

            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val editor: SharedPreferences.Editor = prefs.edit() // para salvar
            editor.putString("sal_formulario_P10", Factory.selectedDate)
            editor.apply()

            preferencesDate!!.setDate(Factory.selectedDate)
            preferencesDate!!.setSummary(Factory.selectedDate)

        }
    }

    companion object Factory {

        private var preference: Preference? = null
        private var selectedDate = ""
        private var day = 0
        private var month = 0
        private var year = 0

        fun newInstance(preference: Preference): DatePreferenceDialog {
            val datePreferenceDialogFragment = DatePreferenceDialog()
            Factory.preference = preference
            val preferencesDate = preference as PreferencesDate
            selectedDate = preferencesDate.getDate()
            day = preferencesDate.getDay(selectedDate)
            // DatePicker months run from 0 to 11, so the stored one-based month is lowered by one.
            month = preferencesDate.getMonth(selectedDate) - 1
            year = preferencesDate.getYear(selectedDate)
            val bundle = Bundle()
            bundle.putString("key", preference.key)
            datePreferenceDialogFragment.arguments = bundle
            return datePreferenceDialogFragment
        }
    }
}
