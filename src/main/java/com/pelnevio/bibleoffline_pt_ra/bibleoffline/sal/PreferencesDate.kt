package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import java.util.Calendar

/**
 * Date preference of the SAL form (sal_formulario_P10, the birth date). The date is kept as text
 * "d-M-yyyy" without zero padding, e.g. "5-3-1990"; app.lesson.DatePreferenceDialog shows the
 * picker for it and writes the chosen date back through setDate.
 */
class PreferencesDate(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs) {

    private var dateValue: String? = null

    /** The stored date, or today's date while none was chosen, so the picker can always parse it. */
    fun getDate(): String {
        val stored = dateValue
        if (!stored.isNullOrEmpty()) return stored
        val today = Calendar.getInstance()
        return "" + today.get(Calendar.DAY_OF_MONTH) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR)
    }

    fun setDate(text: String) {
        dateValue = text
        persistString(text)
        notifyChanged()
    }

    /** The chosen date as stored, or null while none was chosen. */
    fun getDateText(): String? {
        return dateValue
    }

    fun getDay(date: String): Int {
        return date.split("-")[0].trim().toInt()
    }

    /** The month as written in the text, 1 to 12. */
    fun getMonth(date: String): Int {
        return date.split("-")[1].trim().toInt()
    }

    fun getYear(date: String): Int {
        return date.split("-")[2].trim().toInt()
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getString(index)
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        dateValue = getPersistedString(defaultValue as String?)
    }
}
