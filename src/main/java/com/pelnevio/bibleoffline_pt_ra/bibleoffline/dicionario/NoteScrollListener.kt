/*
 * Keeps a letter label in step with the list: on every scroll it shows the nota prefix of the
 * first visible row, read from the activity's notesInfo.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario

import android.util.Log
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import views.ViewIds

class NoteScrollListener(
    private val manager: LinearLayoutManager,
    private val activity: DicionarioActivity
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        try {
            // An empty list gives position -1 (RecyclerView.NO_POSITION), and the resulting index
            // exception is caught and logged.
            val position = manager.findFirstVisibleItemPosition()

            activity.findViewById<TextView>(ViewIds.TEXT_LETTER).text =
                DicionarioActivity.getNotesInfo(activity)[position].nota
        } catch (e: Exception) {
            Log.v("dicionario", e.localizedMessage)
        }
    }
}
