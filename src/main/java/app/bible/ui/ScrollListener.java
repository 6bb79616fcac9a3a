/*
 * Receives an ObservableScrollView's new and previous scroll offsets on each change.
 */
package app.bible.ui;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ObservableScrollView;

public interface ScrollListener {
    void onScrollChanged(ObservableScrollView observableScrollView, int x, int y, int oldX, int oldY);
}
