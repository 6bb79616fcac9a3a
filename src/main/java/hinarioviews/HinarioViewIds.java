package hinarioviews;

import com.pelnevio.bibleoffline_ko.hinario.R;

/**
 * View ids of the hymnal's search screen (activity_hinario_busca), from the hymnal's R package.
 */
public final class HinarioViewIds {

    public static final int adContainer = R.id.ad_view_container;
    public static final int radioAdv = R.id.radioAdv;
    public static final int radioCc = R.id.radioCc;
    public static final int radioHcc = R.id.radioHcc;
    public static final int radioNc = R.id.radioNc;

    private HinarioViewIds() {
    }
}
