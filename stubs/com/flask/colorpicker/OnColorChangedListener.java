// Stands in for QuadFlask's colorpicker library (com.flask.colorpicker, not on Maven Central):
// the listener ColorPickerView calls when the user picks a colour.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
