/*
 * Click handler that QuestionsFragment passes to NoteAdapter for teacher question rows; each click
 * writes the row's tipo and position to the log.
 */
package app.lesson

import android.util.Log
import app.model.StudyItem

object QuestionClickLogger : (StudyItem, Int) -> Unit {


    override fun invoke(p1: StudyItem, p2: Int) {
        logClick(p1, p2)
    }

    fun logClick(itemDto: StudyItem, position: Int) {
        Log.e("MyActivity", "Clicked on item  " + itemDto.tipo + " at position " + position)
    }
}
