/*
 * Holds a section number in LiveData and maps it to a display string. After setIndex(3), getText
 * emits "Hello world from section: 3".
 */
package app.sections

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

class PageViewModel : ViewModel() {
    private val index = MutableLiveData<Int>()

    /**
     * Transformations.map calls formatSection only while getText has an active observer.
     */
    private val data =
        Transformations.map<Int, String>(this.index) { s: Int? -> this.formatSection(s) }

    fun getText(): LiveData<String> {
        return data
    }

    fun setIndex(index: Int) {
        this.index.setValue(index)
    }

    private fun formatSection(integer: Int?): String {
        return "Hello world from section: " + integer
    }
}
