/*
 * Plain holder of public fields for one display item: several texts, a pin flag, order and count,
 * a LetterDrawable background, normal and selected icons, and a start and end position. Only
 * title, summary and subtitle have getters.
 */
package app.bible.ui;

import android.graphics.drawable.Drawable;

public class ItemData {
    public String title;
    public String summary;
    public String description;
    public String subtitle;
    /**
     * pinned is a boxed Boolean, so it is null until set, while the int fields start at 0.
     */
    public Boolean pinned;
    public int order;
    public String code;
    public int count;
    public String label;
    public LetterDrawable background;
    public Drawable normalIcon;
    public Drawable selectedIcon;
    public int startPosition;
    public int endPosition;

    public String getSummary() {
        return summary;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
