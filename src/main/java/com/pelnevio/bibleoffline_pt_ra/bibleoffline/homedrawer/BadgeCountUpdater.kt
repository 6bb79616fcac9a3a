/*
 * Writes the bookmark and note counts into the badge text views of two navigation drawer menu
 * items. Both counts are read from the shared Ref.IntRef holders on every call, so a caller can
 * change the element values and invoke again to refresh. The activity argument is passed along but
 * never read.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

import android.view.View
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import com.pelnevio.bibleoffline_ko.R
import com.google.android.material.navigation.NavigationView
import kotlin.jvm.internal.Ref

// Atualiza os contadores (bookmark e anotações) do menu lateral (com try/catch).
class BadgeCountUpdater(
    private val navigationView: NavigationView,
    private val bookmarkCount: Ref.IntRef,
    private val noteCount: Ref.IntRef
) : (YourAppMainActivityDrawer) -> Unit {
    override fun invoke(activity: YourAppMainActivityDrawer) {
        updateBadges(activity)
    }

    /**
     * Each menu item's action view must hold a TextView with id navdrawer_item. A failed lookup or
     * cast on the bookmark item jumps to the catch, which also skips the notes badge.
     */
    private fun updateBadges(activity: YourAppMainActivityDrawer) {
        try {
            val menuBookmark = navigationView.menu.findItem(R.id.bookmark_menu)
            val counterBook = MenuItemCompat.getActionView(menuBookmark)
                .findViewById<View>(R.id.navdrawer_item) as TextView
            // A count of zero leaves the badge empty.
            counterBook.text = if (bookmarkCount.element > 0) bookmarkCount.element.toString() else ""

            val menuNotes = navigationView.menu.findItem(R.id.anotacoes_menu)
            val counterNote = MenuItemCompat.getActionView(menuNotes)
                .findViewById<View>(R.id.navdrawer_item) as TextView
            counterNote.text = if (noteCount.element > 0) noteCount.element.toString() else ""
        } catch (_: Exception) {
            // Ignora qualquer erro ao atualizar os contadores
        }
    }
}
