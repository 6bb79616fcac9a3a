package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import androidx.recyclerview.widget.LinearSmoothScroller

// Smooth scroller that aligns the target item with the start of the list
internal class NewPlanoTextoLayoutManager(c_activity: NewPlanoTexto?) :
    LinearSmoothScroller(c_activity) {
    /**
     * Returns -1 (SNAP_TO_START) for every target, whatever its position.
     */
    override fun getVerticalSnapPreference(): Int {
        return -1
    }
}
