// Stands in for the retired kotlinx.android.synthetic (Kotlin Android Extensions) plugin:
// the view properties of layout sal_card_alunos_aulas that the code reads, looked up with findViewById.
package kotlinx.android.synthetic.main.sal_card_alunos_aulas.view

import android.view.View
import com.pelnevio.bibleoffline_ko.R

val View.cardView: androidx.cardview.widget.CardView get() = findViewById(R.id.cardView)
val View.simpleSwitch: android.widget.Switch get() = findViewById(R.id.simpleSwitch)
