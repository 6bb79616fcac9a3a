// Stands in for the retired kotlinx.android.synthetic (Kotlin Android Extensions) plugin:
// the view properties of layout sal_item_resposta_aluno that the code reads, looked up with findViewById.
package kotlinx.android.synthetic.main.sal_item_resposta_aluno.view

import android.view.View
import com.pelnevio.bibleoffline_ko.R

val View.card: androidx.cardview.widget.CardView get() = findViewById(R.id.card)
