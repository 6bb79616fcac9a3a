package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView that app.bible.ui.ScrollListener reports scroll changes of; no screen of the
 * app uses one today.
 */
public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
