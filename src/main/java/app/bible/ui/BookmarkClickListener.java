/*
 * Asks for confirmation before a bookmark is deleted, building the dialog from the adapter's
 * context; only the positive button hands off to RemoveConfirmListener, together with the clicked
 * view whose tag names the preference key.
 */
package app.bible.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelnevio.bibleoffline_ko.R;

class BookmarkClickListener implements View.OnClickListener {
    final BookmarkAdapter adapter;
    /**
     * Position of the bookmark when it was bound.
     */
    final int position;

    BookmarkClickListener(final BookmarkAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onClick(final View view) {

        // Cancelable, and No does nothing, so dismissing leaves both the list and preferences
        // unchanged.
        new AlertDialog.Builder(adapter.context).setMessage(adapter.context.getString(R.string.ebookmark))
                .setTitle(adapter.context.getString(R.string.bookmark))
                .setCancelable(true)
                .setPositiveButton(adapter.context.getString(R.string.yes), new RemoveConfirmListener(this, view))
                .setNegativeButton(adapter.context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).show();


    }
}
