/*
 * Asks the user to confirm before a note is deleted. The yes button hands the clicked delete view
 * to NoteDeleteConfirmListener, while no or dismissing the dialog leaves the note untouched.
 */
package app.bible.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelnevio.bibleoffline_ko.R;

/**
 * Pede confirmação antes de excluir uma nota.
 */
class NoteDeleteClickListener implements View.OnClickListener {

    final NoteAdapter adapter;
    /**
     * Kept so that the confirm step reads the holder's adapter position at confirmation time
     * rather than the position from bind time.
     */
    final NoteAdapter.NoteViewHolder holder;

    NoteDeleteClickListener(NoteAdapter adapter, NoteAdapter.NoteViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        new AlertDialog.Builder(adapter.context)
                .setMessage(adapter.context.getString(R.string.ebookmark))
                .setTitle(adapter.context.getString(R.string.anotacoes))
                .setCancelable(true)
                .setPositiveButton(adapter.context.getString(R.string.yes), new NoteDeleteConfirmListener(this, view))
                .setNegativeButton(adapter.context.getString(R.string.no), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        /* User clicked on cancel */
                    }
                })
                .show();
    }
}
