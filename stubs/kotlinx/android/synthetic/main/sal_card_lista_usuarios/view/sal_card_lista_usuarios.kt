// Stands in for the retired kotlinx.android.synthetic (Kotlin Android Extensions) plugin:
// the view properties of layout sal_card_lista_usuarios that the code reads, looked up with findViewById.
package kotlinx.android.synthetic.main.sal_card_lista_usuarios.view

import android.view.View
import com.pelnevio.bibleoffline_ko.R

val View.cardView: androidx.cardview.widget.CardView get() = findViewById(R.id.cardView)
