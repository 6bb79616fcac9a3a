// Stands in for the retired kotlinx.android.synthetic (Kotlin Android Extensions) plugin:
// the view properties of layout salmain_item that the code reads, looked up with findViewById.
package kotlinx.android.synthetic.main.salmain_item.view

import android.view.View
import com.pelnevio.bibleoffline_ko.R

val View.card: androidx.cardview.widget.CardView get() = findViewById(R.id.card)
val View.tvDescri1a: android.widget.TextView get() = findViewById(R.id.tvDescri1a)
val View.imagepro1a: android.widget.ImageView get() = findViewById(R.id.imagepro1a)
