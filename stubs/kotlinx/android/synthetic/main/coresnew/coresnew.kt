// Stands in for the retired kotlinx.android.synthetic (Kotlin Android Extensions) plugin:
// the view properties of layout coresnew that the code reads, looked up with findViewById.
package kotlinx.android.synthetic.main.coresnew

import android.app.Activity
import com.pelnevio.bibleoffline_ko.R

val Activity.coresText: android.widget.TextView get() = findViewById(R.id.coresText)
val Activity.titleText: android.widget.TextView get() = findViewById(R.id.titleText)
val Activity.color_picker_view: com.flask.colorpicker.ColorPickerView get() = findViewById(R.id.color_picker_view)
val Activity.markerSpinner: android.widget.Spinner get() = findViewById(R.id.markerSpinner)
val Activity.rootViewCores: android.widget.LinearLayout get() = findViewById(R.id.rootViewCores)
