package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

import android.widget.ImageView
import com.pelnevio.bibleoffline_ko.R
import com.squareup.picasso.Callback

// Callback do Picasso com fallback de ícone em caso de erro.
class ImageLoadCallback(private val imageView: ImageView) : Callback {
    override fun onSuccess() {
    }
    /**
     * A failed load shows the launcher icon instead of leaving the view empty.
     */
    override fun onError(ee: Exception) {
        imageView.setImageResource(R.mipmap.ic_launcher)
    }
}
