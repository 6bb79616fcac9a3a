package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text drawn over a filled circle with a ring, as the quiz's stage markers are. The solid and
 * stroke colours are given as colour strings ("#RRGGBB" or "#AARRGGBB"), the stroke width in dp.
 */
public class CircularTextView extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth;
    private int strokeColor = Color.TRANSPARENT;
    private int solidColor = Color.TRANSPARENT;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(solidColor);
        canvas.drawCircle(cx, cy, radius - strokeWidth, paint);

        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawCircle(cx, cy, radius - strokeWidth / 2f, paint);
        }
        super.onDraw(canvas);
    }

    public void setStrokeWidth(int dp) {
        strokeWidth = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setStrokeColor(String color) {
        strokeColor = parse(color, strokeColor);
        invalidate();
    }

    public void setSolidColor(String color) {
        solidColor = parse(color, solidColor);
        invalidate();
    }

    /** A string that is not a colour keeps the previous colour. */
    private static int parse(String color, int previous) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return previous;
        }
    }
}
