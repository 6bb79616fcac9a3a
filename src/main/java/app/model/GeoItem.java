package app.model;

/**
 * A key found by a location query, with its position.
 */
public class GeoItem {

    public String key;
    public double lat;
    public double lon;

    public GeoItem() {
    }
}
