/*
 * Paints a filled circle in the given color with a bold white letter centered on it, over a
 * transparent base.
 */
package app.bible.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;

public class LetterDrawable extends ColorDrawable {

    private final String letter;

    private final Paint textPaint;
    private final Paint circlePaint;
    private final Paint whitePaint;

    public LetterDrawable(String letter, int color) {
        // The transparent base makes ColorDrawable's own fill invisible, leaving only the circle
        // and the letter.
        super(Color.TRANSPARENT);
        this.letter = letter;

        textPaint = new Paint();
        circlePaint = new Paint();
        whitePaint = new Paint();

        // text paint settings
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // circle paint settings
        circlePaint.setColor(color);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // white paint settings
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // draw circle
        canvas.drawCircle(getBounds().width() / 2, getBounds().height() / 2, getBounds().width() / 2, circlePaint);

        // The letter is sized and placed from the canvas, not from the bounds used for the circle.
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // draw letter
        textPaint.setTextSize(height / 2.5f);
        // The baseline sits below the center by half of ascent plus descent. On a 100-pixel canvas
        // the size is 40, and with ascent -30 and descent 8 the baseline is 50 + 11 = 61.
        canvas.drawText(letter, width/2, (height/2) - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter below affect only the letter, not the circle.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
