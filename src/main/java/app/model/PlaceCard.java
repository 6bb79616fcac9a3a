/*
 * Holds the five values that one church card shows, set together through the constructor. The
 * getters return the fields unchanged, and because the fields are public, callers can also read or
 * replace them directly.
 */
package app.model;

/**
 * One card of the church list under the map.
 */
public class PlaceCard {

    public String title;
    public String subtitle;
    public int iconRes;
    public String extra;
    public String address;

    public PlaceCard(String title, String subtitle, int iconRes, String extra, String address) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
        this.extra = extra;
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getExtra() {
        return extra;
    }

    public String getAddress() {
        return address;
    }
}
