/*
 * The field names match the stored keys, so the Firebase mapper fills them through the empty
 * constructor and ignores any keys not listed here.
 */
package app.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A church as stored under igrejas/&lt;key&gt;.
 */
@IgnoreExtraProperties
public class PlaceData {

    public String place_name;
    public String place_adress;
    public String place_locale;
    public String place_id;
    public String place_web;

    public PlaceData() {
    }

    @Override
    public String toString() {
        // Prints every field, including the ones that are null.
        return "PlaceData{place_name=" + place_name + ", place_adress=" + place_adress + ", place_locale=" + place_locale
                + ", place_id=" + place_id + ", place_web=" + place_web + "}";
    }
}
