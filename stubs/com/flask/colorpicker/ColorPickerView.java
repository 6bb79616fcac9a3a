// Stands in for QuadFlask's colorpicker library (com.flask.colorpicker, not on Maven Central):
// a colour picker view drawn as a hue (across) by lightness (down) field; a touch picks the colour
// under the finger and tells the listeners. Only the members the tree calls.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private static final int STEPS = 24;
    private final Paint paint = new Paint();
    private final List<OnColorChangedListener> listeners = new ArrayList<>();
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) { super(context); }

    public ColorPickerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void addOnColorChangedListener(OnColorChangedListener listener) { listeners.add(listener); }

    public int getSelectedColor() { return selectedColor; }

    /** Colour at a point: hue runs left to right, lightness from white (top) through pure to black (bottom). */
    private int colorAt(float x, float y) {
        float fx = Math.max(0f, Math.min(1f, x / Math.max(1, getWidth())));
        float fy = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
        float[] hsv = {fx * 360f, fy < 0.5f ? fy * 2f : 1f, fy < 0.5f ? 1f : (1f - fy) * 2f};
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / (float) STEPS, ch = getHeight() / (float) STEPS;
        for (int i = 0; i < STEPS; i++) {
            for (int j = 0; j < STEPS; j++) {
                paint.setColor(colorAt((i + 0.5f) * cw, (j + 0.5f) * ch));
                canvas.drawRect(i * cw, j * ch, (i + 1) * cw, (j + 1) * ch, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            int color = colorAt(event.getX(), event.getY());
            if (color != selectedColor) {
                selectedColor = color;
                for (OnColorChangedListener l : listeners) l.onColorChanged(color);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
