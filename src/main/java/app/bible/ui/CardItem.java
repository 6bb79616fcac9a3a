/*
 * Plain data holder for one plan card, read by PlanCardAdapter when binding and routing taps.
 */
package app.bible.ui;

import android.graphics.drawable.Drawable;

public class CardItem {
    public String id;
    public int sortOrder;
    public int menuIndex;
    public String title;
    public String tag;
    public String slug;
    /**
     * Boxed Boolean, so it is null until assigned and getFeatured returns that null as is.
     */
    public Boolean featured;
    public String description;
    public Drawable background;
    public Drawable icon;

    public Boolean getFeatured() {
        return featured;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }
}
