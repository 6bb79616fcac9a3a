/*
 * Keeps recent search suggestions under a fixed authority in query-only mode; the search screen
 * saves each submitted query through the same authority and mode.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca;

import android.content.SearchRecentSuggestionsProvider;

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.pelnevio.bibleoffline_ko.bibleoffline.busca.MySuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public MySuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
